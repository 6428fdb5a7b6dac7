/*
 * Asks the server to flip the sender's combat mode; the message body is empty, so encoding and
 * decoding do nothing.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.core.NYCombatManager;

/** Client request (G key) to switch combat mode on or off; carries no data. */
public class NYCombatToggleMessage {
    public NYCombatToggleMessage() {
    }

    public NYCombatToggleMessage(FriendlyByteBuf buf) {
    }

    public static void toBytes(NYCombatToggleMessage message, FriendlyByteBuf buf) {
    }

    public static void handle(NYCombatToggleMessage message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // getSender is null outside server-bound handling, and then the toggle is skipped.
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                NYCombatManager.toggle(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
