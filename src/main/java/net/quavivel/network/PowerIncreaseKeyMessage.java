package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.system.PainPathLifecycleHooks;

/** Client to server: the power key is held down or let go; with an active Rinnegan it holds up the Pain body. */
public class PowerIncreaseKeyMessage {
    private final boolean down;

    public PowerIncreaseKeyMessage(boolean down) {
        this.down = down;
    }

    public PowerIncreaseKeyMessage(FriendlyByteBuf buf) {
        this.down = buf.readBoolean();
    }

    public static void toBytes(PowerIncreaseKeyMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.down);
    }

    public static void handle(PowerIncreaseKeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player != null) {
                PainPathLifecycleHooks.setPainBodyHeld(player, msg.down);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
