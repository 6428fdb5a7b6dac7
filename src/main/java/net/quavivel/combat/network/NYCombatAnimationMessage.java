/*
 * Carries one combat animation cue from server to client: an entity id, an animation name, a
 * duration in ticks, a playback speed and a mirror flag. The field constructor normalises the
 * inputs. toBytes writes the five fields in one fixed order, and the buffer constructor reads them
 * back in that order. handle passes the fields on to the client animator.
 */
package net.quavivel.combat.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A combat animation event sent by the server; the client plays the matching move on that entity.
 */
public class NYCombatAnimationMessage {

    private final int entityId;
    private final String animation;
    private final int durationTicks;
    private final float speed;
    private final boolean mirror;

    public NYCombatAnimationMessage(int entityId, String animation, int durationTicks, float speed, boolean mirror) {
        this.entityId = entityId;
        // A null name becomes "none", so this constructor never leaves the name null.
        this.animation = animation == null ? "none" : animation;
        // Negative durations become 0, and speeds at or below 0.05 become 1.0: a speed of 0.05
        // gives 1.0, while 0.5 is kept.
        this.durationTicks = Math.max(0, durationTicks);
        this.speed = speed <= 0.05F ? 1.0F : speed;
        this.mirror = mirror;
    }

    public NYCombatAnimationMessage(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.animation = buf.m_130277_();
        this.durationTicks = buf.m_130242_();
        this.speed = buf.readFloat();
        this.mirror = buf.readBoolean();
    }

    public static void toBytes(NYCombatAnimationMessage message, FriendlyByteBuf buf) {
        buf.writeInt(message.entityId);
        buf.m_130070_(message.animation);
        buf.m_130130_(message.durationTicks);
        buf.writeFloat(message.speed);
        buf.writeBoolean(message.mirror);
    }

    public static void handle(
        NYCombatAnimationMessage message,
        java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx
    ) {
        // The nested supplier keeps the client animator class from loading on a server, and the
        // call runs only on the client.
        ctx.get().enqueueWork(() -> net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(
            net.minecraftforge.api.distmarker.Dist.CLIENT,
            () -> () -> net.quavivel.client.NarutoPlayerAnimatorClient.applySyncedCombatAnimation(
                message.entityId,
                message.animation,
                message.durationTicks,
                message.speed,
                message.mirror
            )
        ));
        ctx.get().setPacketHandled(true);
    }
}
