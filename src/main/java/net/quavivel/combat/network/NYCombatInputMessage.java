/*
 * Sends one attack input from the client, encoded as its enum ordinal. The server passes it, with
 * the sender, to the combat manager.
 */
package net.quavivel.combat.network;

import net.minecraft.network.FriendlyByteBuf;
import net.quavivel.combat.core.NYCombatInputType;

/**
 * A single attack input packet. It only describes the player's input type; the server decides what it does.
 */
public class NYCombatInputMessage {

    private final NYCombatInputType input;

    public NYCombatInputMessage(NYCombatInputType input) {
        this.input = input == null ? NYCombatInputType.LIGHT : input;
    }

    public NYCombatInputMessage(FriendlyByteBuf buf) {
        // Any ordinal outside the enum's range, such as -1 or one past the last constant, decodes
        // as LIGHT instead of throwing. Only the position is sent, so the constant order must be
        // the same on both sides.
        int ordinal = buf.m_130242_();
        NYCombatInputType[] values = NYCombatInputType.values();
        this.input = ordinal >= 0 && ordinal < values.length ? values[ordinal] : NYCombatInputType.LIGHT;
    }

    public static void toBytes(NYCombatInputMessage message, FriendlyByteBuf buf) {
        buf.m_130130_(message.input.ordinal());
    }

    public static void handle(
        NYCombatInputMessage message,
        java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx
    ) {
        ctx.get().enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                net.quavivel.combat.core.NYCombatManager.handleInput(player, message.input);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
