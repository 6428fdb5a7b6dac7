package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: hydrification key 1 or 2 is held or let go; nothing on the server acts on it. */
public class HydrificationKeyMessage {
    private final int key;
    private final boolean down;

    public HydrificationKeyMessage(int key, boolean down) {
        this.key = key;
        this.down = down;
    }

    public HydrificationKeyMessage(FriendlyByteBuf buf) {
        // Read in the order toBytes writes: the int key, then the boolean.
        this.key = buf.readInt();
        this.down = buf.readBoolean();
    }

    public static void toBytes(HydrificationKeyMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.key);
        buf.writeBoolean(msg.down);
    }

    public static void handle(HydrificationKeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // Nothing is queued on the server thread; the packet is only decoded and marked handled.
        ctx.get().setPacketHandled(true);
    }
}
