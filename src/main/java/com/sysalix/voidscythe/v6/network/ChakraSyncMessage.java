/*
 * Carries a player's chakra, its maximum and a visibility flag from the server to the client,
 * where they are handed to ChakraHud.update on the main thread. The wire order is int, int,
 * boolean, and the buffer constructor reads them back in that same order.
 */
package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.client.ChakraHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: the player's chakra, its maximum, and whether the chakra bar shows (a chakra item is held). */
public class ChakraSyncMessage {
    private final int current;
    private final int maximum;
    private final boolean visible;

    public ChakraSyncMessage(int current, int maximum, boolean visible) {
        this.current = current;
        this.maximum = maximum;
        this.visible = visible;
    }

    public ChakraSyncMessage(FriendlyByteBuf buf) {
        this(buf.readInt(), buf.readInt(), buf.readBoolean());
    }

    public static void toBytes(ChakraSyncMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.current);
        buf.writeInt(msg.maximum);
        buf.writeBoolean(msg.visible);
    }

    public static void handle(ChakraSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the HUD update off the network thread; the packet is marked handled
        // straight away, not after the update runs.
        ctx.get().enqueueWork(() -> ChakraHud.update(msg.current, msg.maximum, msg.visible));
        ctx.get().setPacketHandled(true);
    }
}
