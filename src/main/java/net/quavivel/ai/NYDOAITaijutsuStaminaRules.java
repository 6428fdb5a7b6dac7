/*
 * Turns a taijutsu action into a stamina Policy. The cost comes from NYCombatStaminaProfiles for
 * the tuned style, the input kind matching the action's kind, and a weapon profile. The regen
 * delay and interval come from that style's stamina profile. Styles whose ids start with "weapon_"
 * share the "weapon" tuning and take the weapon profile from the actor's m_21205_() item.
 */
package net.quavivel.ai;

import net.minecraft.world.entity.Mob;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatStaminaProfile;
import net.quavivel.combat.core.NYCombatStaminaProfiles;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.CombatStyleRegistry;
import net.quavivel.combat.style.WeaponStyle;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;

/** Stamina cost and regeneration timing for taijutsu actions. */
public final class NYDOAITaijutsuStaminaRules {
    public record Policy(int attackCost, int regenDelayTicks, int regenIntervalTicks) {
        /**
         * Clamps the values: Policy(-5, -1, 0) becomes cost 0, delay 0 and interval 1, so regen
         * never divides by zero.
         */
        public Policy {
            attackCost = Math.max(0, attackCost);
            regenDelayTicks = Math.max(0, regenDelayTicks);
            regenIntervalTicks = Math.max(1, regenIntervalTicks);
        }
    }

    private NYDOAITaijutsuStaminaRules() {
    }

    public static Policy policy(Mob actor, NYDOAITaijutsuAction action) {
        // A null action costs nothing and uses the default profile's regen timing.
        if (action == null) {
            return new Policy(0, NYCombatStaminaProfile.DEFAULT.regenDelayTicks(),
                    NYCombatStaminaProfile.DEFAULT.regenIntervalTicks());
        }
        String tuningId = NYDOAITaijutsuCatalog.tuningStyleId(action.styleId());
        CombatStyle style = CombatStyleRegistry.get(tuningId);
        // A tuning id that is not registered falls back to BASIC_TAIJUTSU.
        if (style == null) {
            style = CombatStyleRegistry.BASIC_TAIJUTSU;
        }
        NYCombatStaminaProfile profile = NYCombatStaminaProfiles.get(style);
        WeaponProfile weapon = resolveWeapon(actor, action.styleId());
        NYCombatInputType input = switch (action.kind()) {
            case LIGHT -> NYCombatInputType.LIGHT;
            case HEAVY -> NYCombatInputType.HEAVY;
            case DASH -> NYCombatInputType.DASH;
        };
        return new Policy(NYCombatStaminaProfiles.attackCost(style, input, weapon),
                profile.regenDelayTicks(), profile.regenIntervalTicks());
    }

    public static int regenIntervalTicks(String styleId) {
        CombatStyle style = CombatStyleRegistry.get(NYDOAITaijutsuCatalog.tuningStyleId(styleId));
        return NYCombatStaminaProfiles.get(style).regenIntervalTicks();
    }

    private static WeaponProfile resolveWeapon(Mob actor, String styleId) {
        // Checked before the "weapon_" prefix, so the greatsword style always uses the GREATSWORD
        // profile, whatever the actor holds.
        if (WeaponStyle.GREATSWORD_STYLE_ID.equals(styleId)) {
            return WeaponProfileRegistry.GREATSWORD;
        }
        if (styleId != null && styleId.startsWith("weapon_")) {
            // Without an actor, a weapon style is costed as fists.
            return actor == null
                    ? WeaponProfileRegistry.FIST
                    : WeaponProfileRegistry.profileFor(actor.m_21205_());
        }
        return WeaponProfileRegistry.FIST;
    }
}
