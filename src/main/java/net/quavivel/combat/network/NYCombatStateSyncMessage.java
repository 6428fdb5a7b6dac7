/*
 * Carries a snapshot of one player's combat state from server to client: flags, guard meter,
 * stagger timers, stamina, three cooldowns (each as remaining ticks and total duration) and dash
 * charges. The field constructor clamps every numeric value into range. toBytes writes the fifteen
 * fields in declaration order, and the buffer constructor reads them back in that same order.
 * handle gives the whole message to the client state.
 */
package net.quavivel.combat.network;

import net.minecraft.network.FriendlyByteBuf;
import net.quavivel.combat.core.NYCombatState;

/**
 * The combat state the server syncs to the client (guard, stamina, cooldowns and dash charges), received by the client state.
 */
public class NYCombatStateSyncMessage {

    public final boolean enabled;
    public final boolean guarding;
    public final int guardMeter;
    public final int guardBrokenTicks;
    public final int parryStaggerTicks;
    public final int stamina;
    public final int maxStamina;
    public final int movementDashCooldownTicks;
    public final int movementDashCooldownDuration;
    public final int dashAttackCooldownTicks;
    public final int dashAttackCooldownDuration;
    public final int actionCooldownTicks;
    public final int actionCooldownDuration;
    public final int dashCharges;
    public final int maxDashCharges;

    public NYCombatStateSyncMessage(
        boolean enabled,
        boolean guarding,
        int guardMeter,
        int guardBrokenTicks,
        int parryStaggerTicks,
        int stamina,
        int maxStamina,
        int movementDashCooldownTicks,
        int movementDashCooldownDuration,
        int dashAttackCooldownTicks,
        int dashAttackCooldownDuration,
        int actionCooldownTicks,
        int actionCooldownDuration,
        int dashCharges,
        int maxDashCharges
    ) {
        this.enabled = enabled;
        this.guarding = guarding;
        // The guard meter is held between 0 and NYCombatState.MAX_GUARD.
        this.guardMeter = Math.max(0, Math.min(NYCombatState.MAX_GUARD, guardMeter));
        this.guardBrokenTicks = Math.max(0, guardBrokenTicks);
        this.parryStaggerTicks = Math.max(0, parryStaggerTicks);
        // maxStamina is set before stamina, so the stamina clamp uses the corrected maximum. For
        // example, maxStamina 0 becomes 1, and a stamina of 5 is then cut to 1.
        this.maxStamina = Math.max(1, maxStamina);
        this.stamina = Math.max(0, Math.min(this.maxStamina, stamina));
        this.movementDashCooldownTicks = Math.max(0, movementDashCooldownTicks);
        // Durations have a floor of 1 and remaining ticks a floor of 0, so a ratio of remaining
        // ticks to duration never has a zero denominator.
        this.movementDashCooldownDuration = Math.max(1, movementDashCooldownDuration);
        this.dashAttackCooldownTicks = Math.max(0, dashAttackCooldownTicks);
        this.dashAttackCooldownDuration = Math.max(1, dashAttackCooldownDuration);
        this.actionCooldownTicks = Math.max(0, actionCooldownTicks);
        this.actionCooldownDuration = Math.max(1, actionCooldownDuration);
        // The maximum is capped between 1 and 3 first, and then the current count is cut to that
        // cap. A maximum of 5 with a count of 4 gives 3 and 3, and a maximum of 0 with a count of
        // 2 gives 1 and 1.
        this.maxDashCharges = Math.max(1, Math.min(3, maxDashCharges));
        this.dashCharges = Math.max(0, Math.min(this.maxDashCharges, dashCharges));
    }

    public NYCombatStateSyncMessage(FriendlyByteBuf buf) {
        this.enabled = buf.readBoolean();
        this.guarding = buf.readBoolean();
        this.guardMeter = buf.m_130242_();
        this.guardBrokenTicks = buf.m_130242_();
        this.parryStaggerTicks = buf.m_130242_();
        this.stamina = buf.m_130242_();
        this.maxStamina = buf.m_130242_();
        this.movementDashCooldownTicks = buf.m_130242_();
        this.movementDashCooldownDuration = buf.m_130242_();
        this.dashAttackCooldownTicks = buf.m_130242_();
        this.dashAttackCooldownDuration = buf.m_130242_();
        this.actionCooldownTicks = buf.m_130242_();
        this.actionCooldownDuration = buf.m_130242_();
        this.dashCharges = buf.m_130242_();
        // On read, only maxDashCharges is clamped again, keeping it between 1 and 3 whatever value
        // arrived. The other fields keep their values as read.
        this.maxDashCharges = Math.max(1, Math.min(3, buf.m_130242_()));
    }

    public static void toBytes(NYCombatStateSyncMessage message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.enabled);
        buf.writeBoolean(message.guarding);
        buf.m_130130_(message.guardMeter);
        buf.m_130130_(message.guardBrokenTicks);
        buf.m_130130_(message.parryStaggerTicks);
        buf.m_130130_(message.stamina);
        buf.m_130130_(message.maxStamina);
        buf.m_130130_(message.movementDashCooldownTicks);
        buf.m_130130_(message.movementDashCooldownDuration);
        buf.m_130130_(message.dashAttackCooldownTicks);
        buf.m_130130_(message.dashAttackCooldownDuration);
        buf.m_130130_(message.actionCooldownTicks);
        buf.m_130130_(message.actionCooldownDuration);
        buf.m_130130_(message.dashCharges);
        buf.m_130130_(message.maxDashCharges);
    }

    public static void handle(
        NYCombatStateSyncMessage message,
        java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx
    ) {
        // DistExecutor runs the apply call only on the client, and the nested supplier keeps the
        // client state class from loading on a server.
        ctx.get().enqueueWork(() -> net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(
            net.minecraftforge.api.distmarker.Dist.CLIENT,
            () -> () -> net.quavivel.combat.client.NYCombatClientState.apply(message)
        ));
        ctx.get().setPacketHandled(true);
    }
}
