package net.quavivel.combat.core;

/** Cooldown lengths of one combat style's dashes. */
public record NYCombatCooldownProfile(int movementDashCooldownTicks, int dashAttackCooldownTicks, int dashAttackMovementLockTicks) {
    /**
     * Fallback for any style missing from the profile table: 14, 40 and 10 ticks.
     */
    public static final NYCombatCooldownProfile DEFAULT = new NYCombatCooldownProfile(14, 40, 10);
}
