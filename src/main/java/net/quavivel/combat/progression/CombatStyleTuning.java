package net.quavivel.combat.progression;

/** Base numbers of a combat style before level and skill scaling. */
public record CombatStyleTuning(float damageMultiplier, float cooldownMultiplier, float actionSpeedMultiplier,
                                double precisionMultiplier, double trackingMultiplier, float repeatPressureMultiplier,
                                float xpGainMultiplier, double dashSpeedMultiplier, int maxStaminaBonus,
                                float regenDelayMultiplier, float regenIntervalMultiplier, int targetIFrameTicks,
                                double maxTargetsMultiplier) {
}
