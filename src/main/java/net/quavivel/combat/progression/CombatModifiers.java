package net.quavivel.combat.progression;

/** Per-player combat multipliers derived from style tuning, combat level, ninja level and skills. */
public record CombatModifiers(float damageMultiplier, float cooldownMultiplier, float animationSpeedMultiplier,
                              double precisionMultiplier, double trackingMultiplier, float repeatPressureMultiplier,
                              float xpGainMultiplier) {
}
