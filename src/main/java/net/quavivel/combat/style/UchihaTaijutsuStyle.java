/*
 * Supplies the Uchiha clan style's attack tables and picks one per input, with skills widening how
 * much of each table is reachable. The arrays are registered once at class load. attackFor turns
 * the player's skills into counts of 3 to 5 lights and 1 or 2 heavies and dashes, and
 * StyleAttacks.pick selects within those leading entries. Usability is left to
 * NYCombatProgression.canUseStyle under the "uchiha" id.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.weapon.WeaponProfile;

/** Uchiha clan taijutsu: precise counters read with the Sharingan, the Lion Combo and intercepts. */
public final class UchihaTaijutsuStyle implements CombatStyle {
    /**
     * Passed as comboSize to every light and equal to the LIGHTS length of five.
     */
    private static final int LIGHT_COMBO_SIZE = 5;
    /**
     * The fifth entry reuses the rear cross animation with more damage and knockback. It is
     * reachable only with the copy flow skill, so the order here is the unlock order.
     */
    private static final CombatAttack[] LIGHTS = {
            light(1, "combat/nydo/uchiha/lead_jab", 4.0F, 0.20F),
            light(2, "combat/nydo/uchiha/rear_cross", 4.3F, 0.24F),
            light(3, "combat/nydo/uchiha/low_sweep", 4.6F, 0.30F),
            light(4, "combat/nydo/uchiha/rising_kick", 5.1F, 0.42F),
            light(5, "combat/nydo/uchiha/rear_cross", 5.6F, 0.50F)
    };
    /**
     * Without the Lion Combo skill only the counter kick is reachable.
     */
    private static final CombatAttack[] HEAVIES = {
            StyleAttacks.register("uchiha_heavy_counter_kick", "combat/nydo/uchiha/rising_kick", 1.30F, 7.6F, 3.3D, 70.0D,
                    13, 4, 3, 7, 0.74F, 0.22F, 11, 38, true, 0.12D, 2, 1),
            StyleAttacks.register("uchiha_heavy_lion_combo", "combat/nydo/uchiha/low_sweep", 1.36F, 8.8F, 3.2D, 62.0D,
                    16, 4, 4, 8, 0.40F, 0.70F, 12, 44, true, 0.10D, 1, 1)
    };
    /**
     * Without the Intercept skill only the first dash is reachable.
     */
    private static final CombatAttack[] DASHES = {
            StyleAttacks.register("uchiha_dash_intercept", "combat/nydo/uchiha/intercept_step", 1.58F, 6.4F, 4.0D, 56.0D,
                    9, 2, 3, 5, 0.62F, 0.14F, 7, 26, false, 0.90D, 1, 1),
            StyleAttacks.register("uchiha_dash_afterimage", "combat/nydo/uchiha/afterimage_flip", 1.42F, 6.8F, 4.2D, 84.0D,
                    10, 3, 3, 6, 0.70F, 0.20F, 7, 30, false, 0.82D, 2, 1)
    };

    @Override
    public String id() {
        return "uchiha";
    }

    @Override
    public boolean canUse(ServerPlayer player) {
        return NYCombatProgression.canUseStyle(player, id());
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        // Three lights to start; prediction adds the rising kick and copy flow the closing cross.
        int lights = NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_COPY_FLOW.id()) ? 5
                : NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_PREDICTION.id()) ? 4 : 3;
        // Counts above the array length are clamped by pick, so the tables and these numbers can
        // change independently.
        int heavies = NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_LION_COMBO.id()) ? 2 : 1;
        int dashes = NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_INTERCEPT.id()) ? 2 : 1;
        // With three lights, combo index 4 gives entry 4 % 3 = 1, the rear cross.
        return StyleAttacks.pick(player, state, input, LIGHTS, lights, HEAVIES, heavies, DASHES, dashes);
    }

    private static CombatAttack light(int index, String animation, float damage, float knockback) {
        // Lights share speed 1.46, range 3.0, width 58 and phases of 2, 2 and 3 ticks. Index 4 and
        // up stun for 5 ticks, and guard damage is 11 + 2 × index, so the fifth light deals 21.
        return StyleAttacks.register("uchiha_light_" + index, animation, 1.46F, damage, 3.0D, 58.0D, 4, 2, 2, 3,
                knockback, 0.06F, index >= 4 ? 5 : 3, 11 + index * 2, false, 0.12D, 1, LIGHT_COMBO_SIZE);
    }
}
