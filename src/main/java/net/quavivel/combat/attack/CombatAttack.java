/*
 * Immutable description of one attack: timing phases in ticks, damage and knockback, hit shape,
 * target cap and combo data. The two shorter constructors fill in the trailing fields, and the
 * shortest derives impact type, cancel tick, input buffer, sweep padding and tracking from the
 * other values. The compact constructor then clamps counts and ranges and infers a null impact
 * type or targeting mode from keywords in the id and animation. Timing queries build on
 * totalActionTicks, and familyId groups numbered variants for chain and pressure tracking.
 */
package net.quavivel.combat.attack;

import net.quavivel.combat.hitbox.ConeHitbox;

public record CombatAttack(
	String id,
	String animation,
	float animationSpeed,
	float damage,
	double range,
	double widthDegrees,
	double verticalRange,
	int cooldownTicks,
	int comboWindowTicks,
	int startupTicks,
	int activeTicks,
	int recoveryTicks,
	int durationTicks,
	float knockback,
	float verticalKnockback,
	int stunTicks,
	int guardDamage,
	boolean heavy,
	boolean blockable,
	double dashImpulse,
	int maxTargets,
	int comboSize,
	CombatImpactType impactType,
	int cancelStartTick,
	int inputBufferTicks,
	double sweepPadding,
	double trackingStrength,
	CombatTargetingMode targetingMode
) {
	/** Infers the targeting mode from the id, animation and hit shape. */
	public CombatAttack(
		String id, String animation, float animationSpeed, float damage, double range, double widthDegrees, double verticalRange,
		int cooldownTicks, int comboWindowTicks, int startupTicks, int activeTicks, int recoveryTicks, int durationTicks,
		float knockback, float verticalKnockback, int stunTicks, int guardDamage, boolean heavy, boolean blockable, double dashImpulse,
		int maxTargets, int comboSize, CombatImpactType impactType, int cancelStartTick, int inputBufferTicks,
		double sweepPadding, double trackingStrength
	) {
		this(id, animation, animationSpeed, damage, range, widthDegrees, verticalRange, cooldownTicks, comboWindowTicks,
			startupTicks, activeTicks, recoveryTicks, durationTicks, knockback, verticalKnockback, stunTicks, guardDamage,
			heavy, blockable, dashImpulse, maxTargets, comboSize, impactType, cancelStartTick, inputBufferTicks, sweepPadding,
			trackingStrength, inferTargetingMode(id, animation, heavy, maxTargets, widthDegrees));
	}

	/** Derives impact type, cancel timing, input buffer, sweep padding, tracking and targeting defaults. */
	public CombatAttack(
		String id, String animation, float animationSpeed, float damage, double range, double widthDegrees, double verticalRange,
		int cooldownTicks, int comboWindowTicks, int startupTicks, int activeTicks, int recoveryTicks, int durationTicks,
		float knockback, float verticalKnockback, int stunTicks, int guardDamage, boolean heavy, boolean blockable, double dashImpulse,
		int maxTargets, int comboSize
	) {
		// For example, startup 3, active 2, recovery 6 and duration 12 give a cancel tick of
		// max(5, 12 - 6) = 6; a combo window of 20 gives an input buffer of 14, and a window of 5
		// gives 8.
		this(id, animation, animationSpeed, damage, range, widthDegrees, verticalRange, cooldownTicks, comboWindowTicks,
			startupTicks, activeTicks, recoveryTicks, durationTicks, knockback, verticalKnockback, stunTicks, guardDamage,
			heavy, blockable, dashImpulse, maxTargets, comboSize, inferImpactType(id, animation, heavy, dashImpulse),
			Math.max(startupTicks + activeTicks, durationTicks - Math.max(3, recoveryTicks)), Math.max(8, Math.min(14, comboWindowTicks)),
			heavy ? 0.36d : 0.24d, dashImpulse > 0.0d ? 0.34d : 0.14d, inferTargetingMode(id, animation, heavy, maxTargets, widthDegrees));
	}

	/**
	 * Runs for every constructor: combo size becomes at least 1, cancel tick, padding and tracking
	 * become at least 0, and the input buffer becomes at least 4.
	 */
	public CombatAttack {
		comboSize = Math.max(1, comboSize);
		impactType = impactType == null ? inferImpactType(id, animation, heavy, dashImpulse) : impactType;
		cancelStartTick = Math.max(0, cancelStartTick);
		inputBufferTicks = Math.max(4, inputBufferTicks);
		sweepPadding = Math.max(0.0d, sweepPadding);
		trackingStrength = Math.max(0.0d, trackingStrength);
		targetingMode = targetingMode == null ? inferTargetingMode(id, animation, heavy, maxTargets, widthDegrees) : targetingMode;
	}
	/**
	 * A new ConeHitbox is built on each call.
	 */
	public ConeHitbox hitbox() { return new ConeHitbox(this.range, this.widthDegrees, this.verticalRange); }

	/**
	 * Returns at least 1 even when every phase is zero; durationTicks plays no part.
	 */
	public int totalActionTicks() { return Math.max(1, this.startupTicks + this.activeTicks + this.recoveryTicks); }

	public boolean canCancelIntoNext(long elapsedTicks) {
		// For example, a cancel tick of 6 and a total of 11 allow cancelling at elapsed ticks 6
		// through 10.
		return elapsedTicks >= this.cancelStartTick && elapsedTicks < this.totalActionTicks();
	}

	/** Stable chain/pressure family; variants like jab_1 and jab_2 share jab. */
	public String familyId() {
		String key = id == null ? "unknown" : id;
		String lower = key.toLowerCase();
		// The first of _dash_, _heavy_ and _light_ found (checked in that order, ignoring case,
		// and not at index 0) cuts the id there, so fist_heavy_2 gives fist_heavy.
		int dash = lower.indexOf("_dash_");
		if (dash > 0) return key.substring(0, dash) + "_dash";
		int heavy = lower.indexOf("_heavy_");
		if (heavy > 0) return key.substring(0, heavy) + "_heavy";
		int light = lower.indexOf("_light_");
		if (light > 0) return key.substring(0, light) + "_light";
		// Otherwise trailing digits and one underscore before them are removed: jab_2 and jab12
		// both give jab, and an all-digit id such as 42 is returned whole.
		int end = key.length();
		while (end > 0 && Character.isDigit(key.charAt(end - 1))) end--;
		if (end > 0 && end < key.length() && key.charAt(end - 1) == '_') end--;
		return end <= 0 ? key : key.substring(0, end);
	}

	private static CombatImpactType inferImpactType(String id, String animation, boolean heavy, double dashImpulse) {
		// Keywords are matched in the lowercased id and animation joined by a space; the first
		// matching rule wins, and any positive dashImpulse gives DASH.
		String key = ((id == null ? "" : id) + " " + (animation == null ? "" : animation)).toLowerCase();
		if (dashImpulse > 0.0d || key.contains("dash") || key.contains("dynamic")) return CombatImpactType.DASH;
		if (key.contains("kick") || key.contains("hurricane") || key.contains("entry")) return CombatImpactType.KICK;
		if (key.contains("slam") || key.contains("stomp")) return CombatImpactType.GROUND;
		if (key.contains("sword") || key.contains("katana") || key.contains("blade") || key.contains("slash")) return CombatImpactType.SLASH;
		if (key.contains("spear") || key.contains("senbon") || key.contains("pierce")) return CombatImpactType.PIERCE;
		return heavy ? CombatImpactType.BLUNT : CombatImpactType.PUNCH;
	}

	private static CombatTargetingMode inferTargetingMode(String id, String animation, boolean heavy, int maxTargets, double widthDegrees) {
		String key = ((id == null ? "" : id) + " " + (animation == null ? "" : animation)).toLowerCase();
		if (key.contains("greatsword") && maxTargets > 1) return CombatTargetingMode.CLEAVE;
		// Keyword matches cleave even with maxTargets 1; a heavy multi-target attack at least 100
		// degrees wide also cleaves.
		if (key.contains("hurricane") || key.contains("sweep") || key.contains("slam") || key.contains("stomp") || (heavy && maxTargets > 1 && widthDegrees >= 100.0d)) return CombatTargetingMode.CLEAVE;
		// Any remaining multi-target attack cleaves only from 120 degrees wide.
		if (maxTargets <= 1) return CombatTargetingMode.FOCUSED;
		return widthDegrees >= 120.0d ? CombatTargetingMode.CLEAVE : CombatTargetingMode.FOCUSED;
	}
}
