/*
 * Keeps the local player's combat state on the client in static fields. apply overwrites them from
 * each server sync message, and clientTick counts the timers down between syncs. Guarding has two
 * sources, the server's flag and a local guard intent, so isGuarding can report a guard before the
 * server confirms it. Other players are tracked in a map of VisualState filled by applyVisual; the
 * player-taking queries answer from the local fields for the local player and from that map
 * otherwise. Disabling combat, whether synced or predicted, clears guard, stagger and lock-on.
 */
package net.quavivel.combat.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.combat.network.NYCombatStateSyncMessage;

@OnlyIn(Dist.CLIENT)
public final class NYCombatClientState {
    private static boolean enabled;
    private static boolean guarding;
    /**
     * Set only locally; apply never copies it from the message.
     */
    private static boolean guardIntent;

    private static int guardMeter;
    private static int guardBrokenTicks;
    private static int parryStaggerTicks;
    private static int stamina = 100;
    private static int maxStamina = 100;
    private static int movementDashCooldownTicks;
    private static int movementDashCooldownDuration = 1;
    private static int dashAttackCooldownTicks;
    private static int dashAttackCooldownDuration = 1;
    private static int actionCooldownTicks;
    private static int actionCooldownDuration = 1;
    private static int dashCharges = 2;
    private static int maxDashCharges = 2;
    /**
     * -1 means no lock-on target and is restored whenever combat is disabled.
     */
    private static int lockOnTargetId = -1;
    /**
     * Keyed by m_19879_; entries stay until clearVisualStates.
     */
    private static final Map<Integer, VisualState> VISUAL_STATES = new HashMap<>();

    public static void apply(NYCombatStateSyncMessage message) {
        enabled = message.enabled;
        guarding = message.guarding;
        guardMeter = message.guardMeter;
        guardBrokenTicks = message.guardBrokenTicks;
        parryStaggerTicks = message.parryStaggerTicks;
        stamina = message.stamina;
        maxStamina = message.maxStamina;
        movementDashCooldownTicks = message.movementDashCooldownTicks;
        movementDashCooldownDuration = message.movementDashCooldownDuration;
        dashAttackCooldownTicks = message.dashAttackCooldownTicks;
        dashAttackCooldownDuration = message.dashAttackCooldownDuration;
        actionCooldownTicks = message.actionCooldownTicks;
        actionCooldownDuration = message.actionCooldownDuration;
        dashCharges = message.dashCharges;
        maxDashCharges = message.maxDashCharges;

        // Runs after enabled has been copied, so a disabled sync also drops the local guard intent
        // and lock-on target, which the message does not carry.
        if (!enabled) {
            guarding = false;
            guardIntent = false;
            parryStaggerTicks = 0;
            lockOnTargetId = -1;
        }
    }

    public static void predictToggle() {
        // Flips before the server answers; the next apply overwrites enabled with the server's
        // value.
        enabled = !enabled;
        if (!enabled) {
            guarding = false;
            guardIntent = false;
            parryStaggerTicks = 0;
            lockOnTargetId = -1;
        }
    }

    public static void applyLockOn(int targetId) {
        // Stored first, so the notified client sees the same id from getLockOnTargetId.
        lockOnTargetId = targetId;
        NYCombatLockOnClient.onSyncedTargetChanged(targetId);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isGuarding() {
        // Local intent counts as guarding even while the server flag is false; while disabled the
        // result is false.
        return enabled && (guarding || guardIntent);
    }

    public static boolean isServerGuarding() {
        return guarding;
    }

    public static void setGuardIntent(boolean active) {
        // Intent cannot be set while disabled, and enabling later does not restore it.
        guardIntent = enabled && active;
    }

    public static void applyVisual(int entityId, boolean visualEnabled, boolean visualGuarding, String styleId) {
        // Guarding is stored only when visually enabled, and a null or blank style is replaced by
        // "basic_taijutsu".
        VISUAL_STATES.put(entityId, new VisualState(visualEnabled, visualEnabled && visualGuarding, normalizeStyle(styleId)));
    }

    public static boolean isEnabled(AbstractClientPlayer player) {
        // The local player never reads the map, only the synced fields.
        if (isLocal(player)) {
            return enabled;
        }
        VisualState state = player == null ? null : VISUAL_STATES.get(player.m_19879_());
        return state != null && state.enabled();
    }

    public static boolean isGuarding(AbstractClientPlayer player) {
        if (isLocal(player)) {
            return isGuarding();
        }
        VisualState state = player == null ? null : VISUAL_STATES.get(player.m_19879_());
        return state != null && state.guarding();
    }

    public static String styleId(AbstractClientPlayer player) {
        // The map is checked first even for the local player, so a visual entry for them overrides
        // the selected style.
        VisualState state = player == null ? null : VISUAL_STATES.get(player.m_19879_());
        if (state != null) {
            return state.styleId();
        }
        return isLocal(player) ? NYCombatProgressionClientState.selectedStyle() : "basic_taijutsu";
    }

    public static void clearVisualStates() {
        VISUAL_STATES.clear();
        // Also drops guard intent, so a held guard is not carried over.
        guardIntent = false;
    }

    public static int getGuardMeter() {
        return guardMeter;
    }

    public static int getGuardBrokenTicks() {
        return guardBrokenTicks;
    }

    public static boolean isParryStaggered() {
        return enabled && parryStaggerTicks > 0;
    }

    public static int getParryStaggerTicks() {
        return parryStaggerTicks;
    }

    public static int getLockOnTargetId() {
        return lockOnTargetId;
    }

    /**
     * Stamina and dash charges are not counted here and change only through apply. A stagger of 1
     * becomes 0 after one tick, making isParryStaggered false.
     */
    public static void clientTick() {
        guardBrokenTicks = decrement(guardBrokenTicks);
        parryStaggerTicks = decrement(parryStaggerTicks);
        movementDashCooldownTicks = decrement(movementDashCooldownTicks);
        dashAttackCooldownTicks = decrement(dashAttackCooldownTicks);
        actionCooldownTicks = decrement(actionCooldownTicks);
    }

    public static int getStamina() {
        return stamina;
    }

    public static int getMaxStamina() {
        return maxStamina;
    }

    public static int getMovementDashCooldownTicks() {
        return movementDashCooldownTicks;
    }

    public static int getMovementDashCooldownDuration() {
        return movementDashCooldownDuration;
    }

    public static int getDashAttackCooldownTicks() {
        return dashAttackCooldownTicks;
    }

    public static int getDashAttackCooldownDuration() {
        return dashAttackCooldownDuration;
    }

    public static int getActionCooldownTicks() {
        return actionCooldownTicks;
    }

    public static int getActionCooldownDuration() {
        return actionCooldownDuration;
    }

    public static int getDashCharges() {
        return dashCharges;
    }

    public static int getMaxDashCharges() {
        return maxDashCharges;
    }

    private static int decrement(int value) {
        // Floors at zero, so finished timers stay at 0.
        return Math.max(0, value - 1);
    }

    private static boolean isLocal(AbstractClientPlayer player) {
        // Compares m_19879_ values; false when the player or f_91074_ is null.
        return player != null && Minecraft.m_91087_().f_91074_ != null
                && player.m_19879_() == Minecraft.m_91087_().f_91074_.m_19879_();
    }

    private static String normalizeStyle(String styleId) {
        return styleId != null && !styleId.isBlank() ? styleId : "basic_taijutsu";
    }

    /**
     * The guarding flag is already combined with enabled when the record is created.
     */
    private record VisualState(boolean enabled, boolean guarding, String styleId) {
    }

    private NYCombatClientState() {
    }
}
