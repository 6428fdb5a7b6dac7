/*
 * Defines the naruto taijutsu style as three fixed tables of light, heavy and dash attacks, each
 * built and registered with CombatAttackRegistry when the class initializes. attackFor picks from
 * the table that matches the input, limited to the rows the player's skills unlock. Locked rows
 * sit at the end, so unlocking a skill extends a table rather than reordering it. Lights and
 * heavies unlock in tiers through several skills, and NARUTO_BARRAGE opens both the sixth light
 * and the second heavy. Lights follow the NYCombatState combo index modulo the unlocked count,
 * while heavies and dashes take the variant index the state returns for that count.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.weapon.WeaponProfile;

public final class NarutoTaijutsuStyle implements CombatStyle {
    /**
     * This size sets the base chain of 6 - 2 = 4 lights, or 5 with the centerline skill, and is
     * also the combo length each light carries.
     */
    private static final int LIGHT_COMBO_SIZE = 6;

    /**
     * Unlike the matatabi rows, these end with a target count and an impact type. Only the barrage
     * finisher reaches 2 targets, and the impact type moves from punches through blunt strikes to
     * a knee kick.
     */
    private static final CombatAttack[] LIGHTS = {
            light(1, "combat/nydo/naruto/pressure_strike", 4.25F, 1.42F, 3.05D, 50.0D, 2, 2, 9, 0.19F, 0.05F, 12, 0.12D, 1, CombatImpactType.PUNCH),
            light(2, "combat/nydo/naruto/centerline_strike", 4.35F, 1.44F, 3.05D, 50.0D, 2, 2, 9, 0.21F, 0.05F, 13, 0.12D, 1, CombatImpactType.PUNCH),
            light(3, "combat/nydo/naruto/palm_check", 4.70F, 1.38F, 3.15D, 62.0D, 2, 3, 10, 0.30F, 0.07F, 16, 0.13D, 1, CombatImpactType.BLUNT),
            light(4, "combat/nydo/naruto/elbow_drive", 5.05F, 1.34F, 3.02D, 56.0D, 2, 3, 10, 0.34F, 0.08F, 18, 0.11D, 1, CombatImpactType.BLUNT),
            light(5, "combat/nydo/naruto/knee_drive", 5.45F, 1.30F, 3.10D, 58.0D, 3, 3, 11, 0.46F, 0.18F, 21, 0.13D, 1, CombatImpactType.KICK),
            light(6, "combat/nydo/naruto/barrage_finish", 5.85F, 1.36F, 3.35D, 86.0D, 3, 4, 13, 0.58F, 0.16F, 24, 0.17D, 2, CombatImpactType.BLUNT)
    };

    /**
     * The rows follow unlock tiers: body_check is always reachable, barrage needs NARUTO_BARRAGE
     * and overwhelm needs NARUTO_OVERWHELM. Target counts climb 2, 3, 4 in the same order.
     */
    private static final CombatAttack[] HEAVIES = {
            heavy("body_check", "combat/nydo/naruto/heavy_drive", 7.70F, 1.24F, 3.38D, 78.0D, 4, 3, 7, 15, 0.78F, 0.16F, 38, 0.16D, 2, CombatImpactType.BLUNT),
            heavy("barrage", "combat/nydo/naruto/heavy_chain", 8.45F, 1.32F, 3.55D, 94.0D, 4, 4, 8, 18, 0.68F, 0.26F, 46, 0.18D, 3, CombatImpactType.BLUNT),
            heavy("overwhelm", "combat/nydo/naruto/shoulder_check", 8.90F, 1.26F, 3.75D, 118.0D, 5, 4, 9, 20, 0.92F, 0.22F, 52, 0.16D, 4, CombatImpactType.BLUNT)
    };

    /**
     * feint_rush is listed second, so it is the row left out without NARUTO_UNPREDICTABLE_RUSH.
     */
    private static final CombatAttack[] DASHES = {
            dash("rush", "combat/nydo/naruto/rush_entry", 7.15F, 1.58F, 4.35D, 64.0D, 2, 3, 7, 14, 0.70F, 0.14F, 34, 0.96D, 2),
            dash("feint_rush", "combat/nydo/naruto/feint_entry", 7.35F, 1.48F, 4.20D, 92.0D, 3, 3, 8, 16, 0.62F, 0.18F, 38, 0.82D, 2)
    };

    @Override
    public String id() {
        return "naruto";
    }

    @Override
    public boolean canUse(ServerPlayer player) {
        return NYCombatProgression.canUseStyle(player, id());
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        return switch (input) {
            // For example, with 4 unlocked lights a combo index of 5 gives 5 % 4 = 1, the
            // centerline strike.
            case LIGHT -> LIGHTS[state.getComboIndex(player.m_9236_().m_46467_()) % availableLightCount(player)];
            case HEAVY -> HEAVIES[state.nextHeavyVariant(availableHeavyCount(player))];
            case DASH -> DASHES[state.nextDashVariant(availableDashCount(player))];
        };
    }

    private int availableLightCount(ServerPlayer player) {
        // The highest tier is checked first, so a player with barrage but not centerline still
        // gets all six lights.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_BARRAGE.id())) {
            return LIGHTS.length;
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_CENTERLINE.id())) {
            return LIGHT_COMBO_SIZE - 1;
        }
        return LIGHT_COMBO_SIZE - 2;
    }

    private int availableHeavyCount(ServerPlayer player) {
        // Without either skill the count is 3 - 2 = 1, leaving only body_check within it.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_OVERWHELM.id())) {
            return HEAVIES.length;
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_BARRAGE.id())) {
            return HEAVIES.length - 1;
        }
        return HEAVIES.length - 2;
    }

    private int availableDashCount(ServerPlayer player) {
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_UNPREDICTABLE_RUSH.id()) ? DASHES.length
                : DASHES.length - 1;
    }

    /**
     * Unlike the matatabi lights, this factory takes the target count and impact type per row. The
     * damage and speed arguments are swapped in the same way when passed to the constructor.
     */
    private static CombatAttack light(int index, String animation, float damage, float speed, double range,
                                      double width, int startup, int recovery, int duration, float knockback, float verticalKnockback,
                                      int guardDamage, double impulse, int targets, CombatImpactType impactType) {
        // The fifth and sixth lights raise the value after vertical knockback from 3 to 5. The
        // slot after the impact type is startup + 2, so elbow_drive with startup 2 gets 4 and
        // knee_drive with startup 3 gets 5.
        return CombatAttackRegistry.register(new CombatAttack(
                "naruto_light_" + index,
                animation,
                speed,
                damage,
                range,
                width,
                1.48D,
                4,
                18,
                startup,
                2,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                index >= 5 ? 5 : 3,
                guardDamage,
                false,
                true,
                impulse,
                targets,
                LIGHT_COMBO_SIZE,
                impactType,
                startup + 2,
                11,
                0.26D,
                0.30D));
    }

    private static CombatAttack heavy(String id, String animation, float damage, float speed, double range,
                                      double width, int windup, int release, int recovery, int duration, float knockback,
                                      float verticalKnockback, int guardDamage, double impulse, int targets, CombatImpactType impactType) {
        // Heavies take their impact type per row and put windup + release + 2 after it, so
        // overwhelm gets 5 + 4 + 2 = 11. They also pass true where lights and dashes pass false,
        // and use a combo length of 1.
        return CombatAttackRegistry.register(new CombatAttack(
                "naruto_heavy_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.70D,
                11,
                13,
                windup,
                release,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                11,
                guardDamage,
                true,
                true,
                impulse,
                targets,
                1,
                impactType,
                windup + release + 2,
                10,
                0.42D,
                0.32D));
    }

    private static CombatAttack dash(String id, String animation, float damage, float speed, double range,
                                     double width, int windup, int release, int recovery, int duration, float knockback,
                                     float verticalKnockback, int guardDamage, double impulse, int targets) {
        // Dashes always use CombatImpactType.DASH and put windup + release after it with no extra
        // 2, so rush gets 2 + 3 = 5 and feint_rush gets 3 + 3 = 6.
        return CombatAttackRegistry.register(new CombatAttack(
                "naruto_dash_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.58D,
                9,
                11,
                windup,
                release,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                8,
                guardDamage,
                false,
                true,
                impulse,
                targets,
                1,
                CombatImpactType.DASH,
                windup + release,
                9,
                0.54D,
                0.42D));
    }
}
