/*
 * Defines the matatabi taijutsu style as three fixed tables of light, heavy and dash attacks, each
 * built and registered with CombatAttackRegistry when the class initializes. attackFor picks from
 * the table that matches the input and limits the choice to the count the player's taijutsu skills
 * unlock, so locked moves are the last rows of each table. Lights follow the combo index from
 * NYCombatState modulo that count. Heavies and dashes use the variant index the state returns for
 * the count. The style is usable only when NYCombatProgression allows the id "matatabi".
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

public final class MatatabiTaijutsuStyle implements CombatStyle {
    /**
     * This size sets the base light chain (5 - 2 = 3 without the claws skill) and is also the
     * combo length handed to every light attack.
     */
    private static final int LIGHT_COMBO_SIZE = 5;

    /**
     * Each row holds index, animation, damage, speed, range, width, startup, recovery, duration,
     * knockback, vertical knockback, guard damage and impulse. The fifth row, the rending chain,
     * is the finisher with the largest damage, knockback and guard damage.
     */
    private static final CombatAttack[] LIGHTS = {
            light(1, "combat/nydo/matatabi/claw_right", 4.45F, 1.48F, 3.05D, 48.0D, 1, 2, 8, 0.24F, 0.06F, 10, 0.22D),
            light(2, "combat/nydo/matatabi/claw_left", 4.55F, 1.50F, 3.10D, 50.0D, 1, 2, 8, 0.26F, 0.07F, 10, 0.24D),
            light(3, "combat/nydo/matatabi/claw_right", 4.75F, 1.52F, 3.16D, 54.0D, 2, 2, 9, 0.30F, 0.08F, 12, 0.26D),
            light(4, "combat/nydo/matatabi/claw_left", 4.95F, 1.52F, 3.22D, 58.0D, 2, 3, 9, 0.34F, 0.10F, 14, 0.26D),
            light(5, "combat/nydo/matatabi/rending_chain", 6.35F, 1.36F, 3.56D, 104.0D, 3, 4, 13, 0.72F, 0.24F, 26, 0.22D)
    };

    /**
     * Heavy rows add a release value before recovery and end with a target count. blue_flame is
     * listed last, so it is the row left out without the blue-flame skill.
     */
    private static final CombatAttack[] HEAVIES = {
            heavy("rend", "combat/nydo/matatabi/rending_chain", 8.15F, 1.28F, 3.58D, 92.0D, 4, 4, 8, 16, 0.82F, 0.18F, 40, 0.12D, 2),
            heavy("blue_flame", "combat/nydo/matatabi/blue_flame_burst", 8.55F, 1.18F, 3.82D, 112.0D, 5, 5, 10, 19, 0.76F, 0.30F, 48, 0.10D, 3)
    };

    /**
     * pounce is listed first, so when the count passed to the state is 1 because the pounce skill
     * is missing, the row kept within that count is pounce, not rend.
     */
    private static final CombatAttack[] DASHES = {
            dash("pounce", "combat/nydo/matatabi/pounce", 7.35F, 1.70F, 4.95D, 50.0D, 1, 4, 7, 14, 0.90F, 0.32F, 36, 1.20D, 1),
            dash("rend", "combat/nydo/matatabi/rending_chain", 7.05F, 1.54F, 4.38D, 94.0D, 2, 5, 8, 16, 0.82F, 0.24F, 36, 1.00D, 2)
    };

    @Override
    public String id() {
        return "matatabi";
    }

    @Override
    public boolean canUse(ServerPlayer player) {
        return NYCombatProgression.canUseStyle(player, id());
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        return switch (input) {
            // For example, with 3 unlocked lights a combo index of 4 gives 4 % 3 = 1, the left
            // claw, so the short chain loops over its first three rows.
            case LIGHT -> LIGHTS[state.getComboIndex(player.m_9236_().m_46467_()) % availableLightCount(player)];
            case HEAVY -> HEAVIES[state.nextHeavyVariant(availableHeavyCount(player))];
            case DASH -> DASHES[state.nextDashVariant(availableDashCount(player))];
        };
    }

    private int availableLightCount(ServerPlayer player) {
        // MATATABI_CLAWS opens all five lights; without it only the first three are reachable.
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_CLAWS.id()) ? LIGHTS.length
                : LIGHT_COMBO_SIZE - 2;
    }

    private int availableHeavyCount(ServerPlayer player) {
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_BLUE_FLAME.id()) ? HEAVIES.length
                : HEAVIES.length - 1;
    }

    private int availableDashCount(ServerPlayer player) {
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_POUNCE.id()) ? DASHES.length
                : DASHES.length - 1;
    }

    /**
     * Note the argument order: the factory takes damage before speed, but the constructor
     * receives speed first. The value at startup + 2 follows the startup, so changing startup
     * shifts it too.
     */
    private static CombatAttack light(int index, String animation, float damage, float speed, double range,
                                      double width, int startup, int recovery, int duration, float knockback, float verticalKnockback,
                                      int guardDamage, double impulse) {
        // Every light shares the fixed arguments; only the finisher (index 5) raises the value
        // after vertical knockback from 4 to 6 and the value in the slot heavies use for their
        // target count from 1 to 2. For example, light 5 with startup 3 gets 5 in the slot after
        // the impact type.
        return CombatAttackRegistry.register(new CombatAttack(
                "matatabi_light_" + index,
                animation,
                speed,
                damage,
                range,
                width,
                1.45D,
                4,
                16,
                startup,
                2,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                index >= 5 ? 6 : 4,
                guardDamage,
                false,
                true,
                impulse,
                index >= 5 ? 2 : 1,
                LIGHT_COMBO_SIZE,
                CombatImpactType.SLASH,
                startup + 2,
                9,
                0.30D,
                0.24D));
    }

    private static CombatAttack heavy(String id, String animation, float damage, float speed, double range,
                                      double width, int windup, int release, int recovery, int duration, float knockback,
                                      float verticalKnockback, int guardDamage, double impulse, int targets) {
        // Heavies differ from lights in several ways: they pass true where lights pass false, they
        // use a combo length of 1 and their own release, and they put windup + release + 2 after
        // the impact type. For rend that is 4 + 4 + 2 = 10.
        return CombatAttackRegistry.register(new CombatAttack(
                "matatabi_heavy_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.62D,
                11,
                12,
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
                CombatImpactType.SLASH,
                windup + release + 2,
                10,
                0.38D,
                0.18D));
    }

    private static CombatAttack dash(String id, String animation, float damage, float speed, double range,
                                     double width, int windup, int release, int recovery, int duration, float knockback,
                                     float verticalKnockback, int guardDamage, double impulse, int targets) {
        // Dashes follow the heavy layout but pass false in the same boolean slot and use
        // CombatImpactType.DASH. They also put windup + release after the impact type with no
        // extra 2, so pounce gets 1 + 4 = 5.
        return CombatAttackRegistry.register(new CombatAttack(
                "matatabi_dash_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.55D,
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
                0.50D,
                0.44D));
    }
}
