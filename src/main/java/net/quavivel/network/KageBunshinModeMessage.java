/*
 * Carries no payload: both constructors and toBytes leave the buffer untouched. On the server
 * thread it toggles the sender's clone mode through KageBunshinModeManager, but only when a sender
 * exists and isKageBunshinSelected holds for them.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.system.KageBunshinModeManager;

/** Client to server: the F key while shadow clones are out toggles them between fighting and holding back. */
public class KageBunshinModeMessage {
    public KageBunshinModeMessage() {
    }

    public KageBunshinModeMessage(FriendlyByteBuf buf) {
    }

    public static void toBytes(KageBunshinModeMessage msg, FriendlyByteBuf buf) {
    }

    public static void handle(KageBunshinModeMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player != null && KageBunshinModeManager.isKageBunshinSelected(player)) {
                KageBunshinModeManager.toggleMode(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
