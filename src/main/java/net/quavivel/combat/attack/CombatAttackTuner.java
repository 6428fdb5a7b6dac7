/*
 * Builds a tuned copy of an attack from the player's progression modifiers for the style and from
 * the style's tuning entry. It scales cooldown (then passes it through repeat pressure), phase
 * lengths, width, damage and tracking, and copies the other fields unchanged. A null argument
 * returns the attack as given.
 */
package net.quavivel.combat.attack;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.CombatModifiers;
import net.quavivel.combat.progression.CombatStyleTuning;
import net.quavivel.combat.progression.CombatStyleTuningRegistry;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.style.CombatStyle;

/**
 * Applies character progression to an attack's timing, multipliers and
 * targeting ceiling, returning a new attack and leaving the original unchanged.
 */
public final class CombatAttackTuner {
	public static CombatAttack tune(ServerPlayer player, NYCombatState state, CombatStyle style, CombatAttack attack) {
		if (player == null || state == null || style == null || attack == null) return attack;
		CombatModifiers modifiers = NYCombatProgression.modifiers(player, style.id());
		CombatStyleTuning styleTuning = CombatStyleTuningRegistry.get(style.id());
		long now = player.m_9236_().m_46467_();
		// The cooldown has a floor of 2 ticks before repeat pressure is applied.
		int cooldown = Math.max(2, Math.round(attack.cooldownTicks() * modifiers.cooldownMultiplier()));
		// Cooldown adjusted by the state for repeated use of the same attack family.
		cooldown = state.applyRepeatPressure(attack.familyId(), cooldown, now, modifiers.repeatPressureMultiplier());
		// A speed below 0.70 is raised to 0.70, so phases stretch by at most about 1.43 times.
		float actionSpeed = Math.max(0.70f, modifiers.animationSpeedMultiplier());
		// Startup and recovery keep at least 1 tick when they had any, and the active phase never
		// drops below 2; for example, speed 1.25 turns a startup of 5 into round(4.0) = 4.
		int startupTicks = scalePhase(attack.startupTicks(), actionSpeed, attack.startupTicks() > 0 ? 1 : 0);
		int activeTicks = scalePhase(attack.activeTicks(), actionSpeed, 2);
		int recoveryTicks = scalePhase(attack.recoveryTicks(), actionSpeed, attack.recoveryTicks() > 0 ? 1 : 0);
		// Duration never falls below the sum of the scaled phases.
		int durationTicks = Math.max(startupTicks + activeTicks + recoveryTicks, scalePhase(attack.durationTicks(), actionSpeed, 1));
		// The cancel tick is capped at the last tick of the scaled action (total minus 1) and
		// never goes negative.
		int cancelStartTick = Math.min(Math.max(0, startupTicks + activeTicks + recoveryTicks - 1), scalePhase(attack.cancelStartTick(), actionSpeed, 0));
		double precision = Math.max(0.65d, modifiers.precisionMultiplier());
		// For example, maxTargets 3 with a multiplier of 0.5 gives floor(1.5) = 1; the multiplier
		// is floored at 0.35 and the result at 1.
		int maxTargets = Math.max(1, (int) Math.floor(attack.maxTargets() * Math.max(0.35d, styleTuning.maxTargetsMultiplier())));
		// FOCUSED forces one target; CLEAVE attacks that originally allowed several keep at least
		// two.
		if (attack.targetingMode() == CombatTargetingMode.FOCUSED) maxTargets = 1;
		else if (attack.targetingMode() == CombatTargetingMode.CLEAVE && attack.maxTargets() > 1) maxTargets = Math.max(2, maxTargets);

		// Width is divided by precision (at least 0.65) and clamped to 34 to 132 degrees for
		// CLEAVE and 34 to 92 otherwise; the result passes through the compact constructor's
		// clamps again.
		return new CombatAttack(
			attack.id(),
			attack.animation(),
			attack.animationSpeed() * actionSpeed,
			attack.damage() * modifiers.damageMultiplier(),
			attack.range(),
			clamp(attack.widthDegrees() / precision, 34.0d, attack.targetingMode() == CombatTargetingMode.CLEAVE ? 132.0d : 92.0d),
			attack.verticalRange(),
			cooldown,
			attack.comboWindowTicks(),
			startupTicks,
			activeTicks,
			recoveryTicks,
			durationTicks,
			attack.knockback(),
			attack.verticalKnockback(),
			attack.stunTicks(),
			attack.guardDamage(),
			attack.heavy(),
			attack.blockable(),
			attack.dashImpulse(),
			maxTargets,
			attack.comboSize(),
			attack.impactType(),
			cancelStartTick,
			attack.inputBufferTicks(),
			attack.sweepPadding(),
			attack.trackingStrength() * modifiers.trackingMultiplier(),
			attack.targetingMode()
		);
	}

	private static int scalePhase(int ticks, float speed, int minimum) {
		// Non-positive input returns the minimum itself instead of scaling.
		if (ticks <= 0) return minimum;
		// Rounds to the nearest tick, so 3 ticks at speed 0.70 become round(4.29) = 4.
		return Math.max(minimum, Math.round(ticks / Math.max(0.70f, speed)));
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}
	private CombatAttackTuner() {}
}
