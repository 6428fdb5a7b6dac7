package net.quavivel.combat.attack;

/** Per-hit multipliers from combo pressure on one target. */
public record CombatHitScaling(float damageMultiplier, float knockbackMultiplier, float stunMultiplier) {
}
