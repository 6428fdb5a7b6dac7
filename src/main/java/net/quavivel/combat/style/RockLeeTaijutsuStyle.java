/*
 * Supplies the Rock Lee style's attack tables and picks one attack per input. The usable part of
 * each table grows as the player learns the matching skills. The three arrays are built once when
 * the class loads, with every entry registered through StyleAttacks.register. attackFor counts the
 * unlocked entries and passes the tables and counts to StyleAttacks.pick, which indexes lights by
 * combo position and cycles heavy and dash variants. Only the leading entries of each array are
 * ever reachable, so array order is unlock order.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.weapon.WeaponProfile;

/** Rock Lee's Strong Fist: quick kicks and punches, the Leaf Hurricane and the Dynamic Entry. */
public final class RockLeeTaijutsuStyle implements CombatStyle {
    /**
     * Passed as comboSize to every light and equal to the LIGHTS length of six.
     */
    private static final int LIGHT_COMBO_SIZE = 6;
    /**
     * attackFor allows only the first four, five or six entries, so the side kick and the combo
     * breaker must stay last.
     */
    private static final CombatAttack[] LIGHTS = {
            light(1, "combat/nydo/basic/straight_right", 4.1F, 0.22F, 0.10D),
            light(2, "combat/nydo/basic/straight_left", 4.2F, 0.23F, 0.10D),
            light(3, "combat/nydo/basic/roundhouse_right", 4.8F, 0.36F, 0.14D),
            light(4, "combat/nydo/basic/roundhouse_left", 5.0F, 0.40F, 0.14D),
            light(5, "combat/nydo/basic/side_kick_left", 5.5F, 0.52F, 0.18D),
            light(6, "combat/nydo/rock_lee/combo_breaker", 6.2F, 0.66F, 0.20D)
    };
    /**
     * Only the first entry is reachable until the Leaf Hurricane skill raises the heavy count to
     * two.
     */
    private static final CombatAttack[] HEAVIES = {
            StyleAttacks.register("rock_lee_heavy_leaf_hurricane", "combat/nydo/basic/cyclone_kick", 1.62F, 8.6F, 3.7D, 128.0D,
                    12, 4, 4, 7, 0.88F, 0.34F, 11, 44, true, 0.16D, 4, 1),
            StyleAttacks.register("rock_lee_heavy_combo_breaker", "combat/nydo/rock_lee/combo_breaker", 1.48F, 9.2F, 3.4D, 80.0D,
                    14, 4, 3, 8, 0.95F, 0.40F, 12, 48, true, 0.20D, 2, 1)
    };
    /**
     * Only the first dash is reachable until the Dynamic Entry skill raises the dash count to two.
     */
    private static final CombatAttack[] DASHES = {
            StyleAttacks.register("rock_lee_dash_dynamic_entry", "combat/nydo/basic/flying_entry", 1.56F, 7.0F, 4.4D, 58.0D,
                    9, 2, 3, 6, 0.84F, 0.36F, 7, 30, false, 1.05D, 2, 1),
            StyleAttacks.register("rock_lee_dash_leaf_whirlwind", "combat/nydo/basic/roundhouse_right", 1.50F, 6.6F, 4.1D, 96.0D,
                    9, 2, 4, 6, 0.72F, 0.28F, 7, 28, false, 0.92D, 3, 1)
    };

    @Override
    public String id() {
        return "rock_lee";
    }

    @Override
    public boolean canUse(ServerPlayer player) {
        return NYCombatProgression.canUseStyle(player, id());
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        // Four lights to start; the foundation adds the side kick and relentless combo the breaker.
        int lights = NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_RELENTLESS_COMBO.id()) ? 6
                : NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_FOUNDATION.id()) ? 5 : 4;
        // Heavy and dash counts are 1 or 2, and pick also clamps each count to its array length
        // with a minimum of 1.
        int heavies = NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_LEAF_HURRICANE.id()) ? 2 : 1;
        int dashes = NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_DYNAMIC_ENTRY.id()) ? 2 : 1;
        // Lights use the combo index modulo the light count; with five lights, combo index 7 gives
        // entry 7 % 5 = 2, the right roundhouse.
        return StyleAttacks.pick(player, state, input, LIGHTS, lights, HEAVIES, heavies, DASHES, dashes);
    }

    private static CombatAttack light(int index, String animation, float damage, float knockback, double impulse) {
        // Every light shares speed, range, width, cooldown and phases of 2, 2 and 3 ticks. Index 5
        // and up stun for 5 ticks instead of 3, and guard damage is 12 + 2 × index, so the sixth
        // light deals 24.
        return StyleAttacks.register("rock_lee_light_" + index, animation, 1.42F, damage, 3.1D, 66.0D, 3, 2, 2, 3,
                knockback, 0.08F, index >= 5 ? 5 : 3, 12 + index * 2, false, impulse, 1, LIGHT_COMBO_SIZE);
    }
}
