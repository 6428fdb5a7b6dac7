package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.NarutoPlayerAnimatorClient;

/**
 * A player's looping body animation. The client sends its own animation id; the server relays it, tagged with the
 * player's entity id, to everyone else who can see that player, whose clients play it on that player.
 */
public class PlayerAnimationMessage {
    /**
     * Filler for the client-sent form. The server never reads it and puts the sender's own entity
     * id in the relay.
     */
    private static final int FROM_CLIENT = -1;

    private final int entityId;
    private final String animationId;

    public PlayerAnimationMessage(String animationId) {
        this(FROM_CLIENT, animationId);
    }

    public PlayerAnimationMessage(int entityId, String animationId) {
        this.entityId = entityId;
        this.animationId = animationId;
    }

    public PlayerAnimationMessage(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.animationId = buf.m_130277_();
    }

    public static void toBytes(PlayerAnimationMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130070_(msg.animationId);
    }

    public static void handle(PlayerAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sender = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            // A sender exists only when the server receives. The relayed copy reaches clients with
            // none, which is how one class serves both directions.
            if (sender != null) {
                // TRACKING_ENTITY reaches the players tracking the sender but not the sender, so
                // the client that started the animation gets no echo.
                QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY.with(() -> sender),
                        new PlayerAnimationMessage(sender.m_19879_(), msg.animationId));
            } else {
                // DistExecutor keeps the client-only animator class from loading on a dedicated
                // server.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        NarutoPlayerAnimatorClient.applySyncedAnimation(msg.entityId, msg.animationId));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
