/*
 * A message with no payload: the encoder and the buffer constructor do nothing. On the server, the
 * handler calls HollowficationSystem.toggle for the sender on the main thread.
 */
package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.system.HollowficationSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: the hollow mask key was pressed; the server equips or dismisses the sender's mask. */
public class HollowToggleMessage {
    public HollowToggleMessage() {
    }

    public HollowToggleMessage(FriendlyByteBuf buf) {
        this();
    }

    public static void toBytes(HollowToggleMessage msg, FriendlyByteBuf buf) {
    }

    public static void handle(HollowToggleMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // getSender can be null when the message did not come from a connected player, so
            // nothing is toggled in that case.
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                HollowficationSystem.toggle(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
