package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.system.sage.SageModeCombatRules;

/**
 * Toad sage mode fighting. The lights are frog kumite (natural energy reaching past the fist, plain
 * player damage with a push); the heavy and dash are direct frog strikes dealing senjutsu damage.
 * Used while toad sage mode is active, chosen by CombatStyleRegistry.resolve, not by selection.
 */
public final class ToadSageStyle implements CombatStyle {
    /**
     * Kept equal to the length of LIGHTS.
     */
    private static final int LIGHT_COMBO_SIZE = 4;
    private static final CombatAttack[] LIGHTS = {
            light(1, "combat/nydo/frog_mode/kumite_jab", 5.0F),
            light(2, "combat/nydo/frog_mode/kumite_cross", 5.2F),
            light(3, "combat/nydo/frog_mode/kumite_palm", 5.6F),
            light(4, "combat/nydo/frog_mode/kumite_kick", 6.4F)
    };
    private static final CombatAttack[] HEAVIES = {
            StyleAttacks.register("toad_sage_heavy_frog_strike", "combat/nydo/frog_mode/frog_strike", 1.18F, 9.6F, 3.8D, 92.0D,
                    16, 5, 4, 8, 1.05F, 0.30F, 12, 52, true, 0.14D, 3, 1)
    };
    private static final CombatAttack[] DASHES = {
            StyleAttacks.register("toad_sage_dash_frog_leap", "combat/nydo/frog_mode/frog_leap", 1.40F, 7.8F, 4.6D, 70.0D,
                    11, 3, 3, 7, 0.90F, 0.36F, 8, 34, false, 1.00D, 2, 1)
    };

    @Override
    public String id() {
        // The id comes from SageModeCombatRules rather than a literal, so it stays in step with
        // the sage mode rules.
        return SageModeCombatRules.TOAD_SAGE_STYLE;
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        // Nothing is skill-gated here: every entry of each table is always offered.
        return StyleAttacks.pick(player, state, input, LIGHTS, LIGHTS.length, HEAVIES, HEAVIES.length, DASHES, DASHES.length);
    }

    /**
     * Knockback is 0.34 + 0.04 * index, from 0.38 up to 0.50. The fourth light stuns for 6 instead
     * of 4 and hits 2 targets instead of 1. Guard damage is 16 + 2 * index, from 18 to 24.
     */
    private static CombatAttack light(int index, String animation, float damage) {
        // Kumite reaches further than the fist, riding the natural energy around the body.
        return StyleAttacks.register("toad_sage_frog_kumite_light_" + index, animation, 1.32F, damage, 3.6D, 72.0D, 5, 3, 2, 4,
                0.34F + index * 0.04F, 0.08F, index >= 4 ? 6 : 4, 16 + index * 2, false, 0.12D, index >= 4 ? 2 : 1, LIGHT_COMBO_SIZE);
    }
}
