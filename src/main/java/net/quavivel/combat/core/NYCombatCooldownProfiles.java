/*
 * Looks up per-style dash timings from a fixed table keyed by style id. The movement-dash cooldown
 * and the dash-attack lock come straight from the table. The dash-attack cooldown is also raised
 * to fit the attack and scaled by the player's progression modifiers.
 */
package net.quavivel.combat.core;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.style.CombatStyle;

/** Cooldown profile per style id; an unknown or null style uses the default. */
public final class NYCombatCooldownProfiles {
    /**
     * Ids not listed here, such as basic_taijutsu, fall back to DEFAULT (14, 40, 10), which the
     * hyuga row happens to equal.
     */
    private static final Map<String, NYCombatCooldownProfile> BY_STYLE = Map.of(
            "rock_lee", new NYCombatCooldownProfile(10, 30, 8),
            "naruto", new NYCombatCooldownProfile(12, 36, 9),
            "hyuga", new NYCombatCooldownProfile(14, 40, 10),
            "matatabi", new NYCombatCooldownProfile(12, 34, 9),
            "uchiha", new NYCombatCooldownProfile(12, 36, 10),
            "toad_sage", new NYCombatCooldownProfile(16, 46, 12),
            "weapon", new NYCombatCooldownProfile(16, 44, 12));

    private static NYCombatCooldownProfile get(CombatStyle style) {
        return style == null ? NYCombatCooldownProfile.DEFAULT : BY_STYLE.getOrDefault(style.id(), NYCombatCooldownProfile.DEFAULT);
    }

    /**
     * The style's dash-attack cooldown, never shorter than the attack itself plus 6 ticks, scaled
     * by the player's progression cooldown multiplier.
     */
    public static int dashAttackCooldownTicks(ServerPlayer player, CombatStyle style, CombatAttack attack) {
        // Example: rock_lee gives 30 and an attack of 28 action ticks gives 34, so base is 34;
        // with a multiplier of 0.9, 30.6 rounds to 31. A null attack leaves the table value alone.
        int base = Math.max(get(style).dashAttackCooldownTicks(), attack == null ? 0 : attack.totalActionTicks() + 6);
        float multiplier = style == null ? 1.0F : NYCombatProgression.modifiers(player, style.id()).cooldownMultiplier();
        // Never returns below 1 tick, even when the multiplier is zero.
        return Math.max(1, Math.round(base * multiplier));
    }

    /**
     * Unlike the dash-attack cooldown, this value and the movement-dash cooldown skip the
     * progression multiplier.
     */
    public static int dashAttackMovementLockTicks(CombatStyle style) {
        return get(style).dashAttackMovementLockTicks();
    }

    public static int movementDashCooldownTicks(CombatStyle style) {
        return get(style).movementDashCooldownTicks();
    }

    private NYCombatCooldownProfiles() {
    }
}
