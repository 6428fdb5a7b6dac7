package com.sysalix.voidscythe.v6.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: dojutsu key {@code key} (0-3: Z, G, H, J) is pressed or released; nothing on the server acts on it. */
public class DojutsuActionMessage {
    private final int key;
    private final boolean pressed;

    public DojutsuActionMessage(int key, boolean pressed) {
        this.key = key;
        this.pressed = pressed;
    }

    public DojutsuActionMessage(FriendlyByteBuf buf) {
        // The key travels as one byte and is read back signed, so only -128..127 round-trip; 0-3
        // fit.
        this(buf.readByte(), buf.readBoolean());
    }

    public static void toBytes(DojutsuActionMessage msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.key);
        buf.writeBoolean(msg.pressed);
    }

    public static void handle(DojutsuActionMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
    }
}
