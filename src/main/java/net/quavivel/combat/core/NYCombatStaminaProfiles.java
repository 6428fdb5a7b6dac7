package net.quavivel.combat.core;

import java.util.Map;

import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.weapon.WeaponProfile;

/** Stamina profile per style id; an unknown or null style uses the default. */
public final class NYCombatStaminaProfiles {
    /**
     * Keys must equal CombatStyle ids exactly. Any id missing here, null included, costs DEFAULT.
     */
    private static final Map<String, NYCombatStaminaProfile> BY_STYLE = Map.of(
            "rock_lee", new NYCombatStaminaProfile(5, 12, 10, 8, 14, 1),
            "naruto", new NYCombatStaminaProfile(6, 14, 12, 9, 16, 1),
            "hyuga", new NYCombatStaminaProfile(6, 13, 12, 10, 20, 2),
            "matatabi", new NYCombatStaminaProfile(7, 15, 13, 9, 18, 2),
            "uchiha", new NYCombatStaminaProfile(6, 14, 12, 10, 18, 2),
            "toad_sage", new NYCombatStaminaProfile(8, 16, 14, 11, 22, 2),
            "weapon", new NYCombatStaminaProfile(8, 18, 15, 12, 24, 2));

    public static NYCombatStaminaProfile get(CombatStyle style) {
        return style == null ? NYCombatStaminaProfile.DEFAULT : BY_STYLE.getOrDefault(style.id(), NYCombatStaminaProfile.DEFAULT);
    }

    /** The style's cost for the input, plus a surcharge for slow weapons (half their cooldown bonus, 0.8 on heavies). */
    public static int attackCost(CombatStyle style, NYCombatInputType input, WeaponProfile weapon) {
        // A null input is charged as a light attack.
        int base = get(style).cost(input == null ? NYCombatInputType.LIGHT : input);
        // A weapon with a 10-tick cooldown bonus adds round(8.0) = 8 to a heavy and round(5.0) = 5
        // to light or dash.
        int surcharge = weapon == null ? 0 : Math.round(weapon.cooldownBonusTicks() * (input == NYCombatInputType.HEAVY ? 0.8F : 0.5F));
        return base + surcharge;
    }

    public static int movementDashCost(CombatStyle style) {
        return get(style).movementDashCost();
    }

    private NYCombatStaminaProfiles() {
    }
}
