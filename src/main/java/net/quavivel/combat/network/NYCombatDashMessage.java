package net.quavivel.combat.network;

import net.minecraft.network.FriendlyByteBuf;
import net.quavivel.combat.core.CombatDashDirection;

/**
 * The client's dash request: it carries only the direction, and the server decides whether it happens.
 */
public final class NYCombatDashMessage {

    private final CombatDashDirection direction;

    public NYCombatDashMessage(CombatDashDirection direction) {
        // A null direction defaults to FORWARD so the enum write never gets null.
        this.direction = direction == null ? CombatDashDirection.FORWARD : direction;
    }

    public NYCombatDashMessage(FriendlyByteBuf buf) {
        // The enum is read back by position in the enum, so reordering CombatDashDirection
        // constants changes what old clients mean.
        this.direction = buf.m_130066_(CombatDashDirection.class);
    }

    public static void toBytes(NYCombatDashMessage message, FriendlyByteBuf buf) {
        buf.m_130068_(message.direction);
    }

    public static void handle(
        NYCombatDashMessage message,
        java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx
    ) {
        // Handled on the server main thread, so the state is not changed concurrently with the game tick.
        ctx.get().enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                net.quavivel.combat.core.NYCombatManager.handleDash(player, message.direction);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
