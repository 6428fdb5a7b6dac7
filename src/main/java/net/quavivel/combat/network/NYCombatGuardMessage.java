/*
 * Sends the client's guard on or off flag to the server, which applies it to the sending player
 * through the combat manager.
 */
package net.quavivel.combat.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The guard on/off state sent by the client; the server sets it for the player.
 */
public class NYCombatGuardMessage {

    private final boolean active;

    public NYCombatGuardMessage(boolean active) {
        this.active = active;
    }

    public NYCombatGuardMessage(FriendlyByteBuf buf) {
        this.active = buf.readBoolean();
    }

    public static void toBytes(NYCombatGuardMessage message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.active);
    }

    public static void handle(
        NYCombatGuardMessage message,
        java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx
    ) {
        // The sender is read inside the queued task. A packet with no sending player is dropped,
        // and the packet is marked handled either way.
        ctx.get().enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                net.quavivel.combat.core.NYCombatManager.setGuard(player, message.active);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
