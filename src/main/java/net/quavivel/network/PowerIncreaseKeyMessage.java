package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: the power key is held down or let go; nothing on the server acts on it. */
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
        // Nothing is queued on the server thread; the packet is only decoded and marked handled.
        ctx.get().setPacketHandled(true);
    }
}
