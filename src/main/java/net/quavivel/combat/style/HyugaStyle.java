/*
 * Defines the Hyuga palm style, which CombatStyleRegistry.resolve offers only once its progression
 * is unlocked and a Byakugan is active. attackFor falls back to basic taijutsu attacks while the
 * Byakugan is inactive. Otherwise it picks from three registered tables, but only from a prefix of
 * each table sized by the player's unlocked skills, so early players cycle through fewer lights
 * and a single heavy and dash. The builders register every attack once, at class initialization.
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
import net.quavivel.item.ItemTaijutsu;

public final class HyugaStyle implements CombatStyle {
    /**
     * LIGHT_COMBO_SIZE is only the combo size each light carries. Light cycle length comes from
     * availableLightCount.
     */
    private static final int LIGHT_COMBO_SIZE = 6;
    /**
     * Only the first availableLightCount entries are reachable, so the fifth and sixth palms are
     * unlocked by skills. Entries must stay in unlock order.
     */
    private static final CombatAttack[] LIGHTS = new CombatAttack[] {
            light(1, "combat/nydo/hyuga/centerline_palm", 2.85F, 1.58F, 2.28D, 34.0D, 1, 2, 7, 0.08F, 0.02F, 8, 0.06D),
            light(2, "combat/nydo/hyuga/palm_left", 2.90F, 1.60F, 2.30D, 34.0D, 1, 2, 7, 0.08F, 0.02F, 8, 0.06D),
            light(3, "combat/nydo/hyuga/palm_right", 3.05F, 1.62F, 2.32D, 36.0D, 1, 2, 7, 0.09F, 0.02F, 9, 0.07D),
            light(4, "combat/nydo/hyuga/palm_left", 3.10F, 1.62F, 2.34D, 36.0D, 1, 2, 8, 0.09F, 0.02F, 9, 0.07D),
            light(5, "combat/nydo/hyuga/palm_right", 3.25F, 1.56F, 2.36D, 38.0D, 2, 2, 8, 0.10F, 0.03F, 10, 0.08D),
            light(6, "combat/nydo/hyuga/palm_left", 3.35F, 1.54F, 2.38D, 40.0D, 2, 3, 9, 0.12F, 0.03F, 12, 0.08D)
    };
    /**
     * Without HYUGA_SIXTYFOUR the variant count is 1, which leaves palm_thrust as the only entry
     * in range, so it must stay first.
     */
    private static final CombatAttack[] HEAVIES = new CombatAttack[] {
            heavy("palm_thrust", "combat/nydo/hyuga/heavy_palm", 5.30F, 1.34F, 2.52D, 46.0D, 3, 3, 6, 12, 0.34F, 0.06F, 26, 0.05D, 1),
            heavy("sixtyfour", "combat/nydo/hyuga/heavy_flow", 6.10F, 1.70F, 2.45D, 58.0D, 2, 6, 8, 16, 0.18F, 0.04F, 34, 0.03D, 1)
    };
    /**
     * Without HYUGA_KAITEN_TIMING the count is 1, so gentle_step must stay at index 0.
     */
    private static final CombatAttack[] DASHES = new CombatAttack[] {
            dash("gentle_step", "combat/nydo/hyuga/flow_step", 3.60F, 1.48F, 2.72D, 44.0D, 1, 3, 6, 10, 0.16F, 0.03F, 16, 0.48D),
            dash("kaiten_entry", "combat/nydo/hyuga/rotation_burst", 4.40F, 1.24F, 2.40D, 160.0D, 2, 4, 7, 13, 0.34F, 0.04F, 28, 0.10D)
    };

    @Override
    public String id() {
        return "hyuga";
    }

    @Override
    public boolean canUse(ServerPlayer player) {
        return NYCombatProgression.canUseStyle(player, id())
                && ItemTaijutsu.hasActiveByakugan(player);
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        // Checked again here so that a call made while the Byakugan is inactive returns
        // basic_taijutsu attacks, which CombatStyleHitEffects treats as basic hits. A fresh
        // BasicTaijutsuStyle does not rebuild its attacks, because its tables are static.
        if (!ItemTaijutsu.hasActiveByakugan(player)) {
            return new BasicTaijutsuStyle().attackFor(player, state, input, weaponProfile);
        }
        return switch (input) {
            // The combo index is reduced modulo the unlocked count, not LIGHTS.length. Index 5
            // becomes light 6 with HYUGA_SIXTYFOUR, light 1 (5 % 5 = 0) with only
            // HYUGA_TENKETSU_STRIKE, and light 2 (5 % 4 = 1) with neither skill.
            case LIGHT -> LIGHTS[state.getComboIndex(player.m_9236_().m_46467_()) % availableLightCount(player)];
            case HEAVY -> HEAVIES[state.nextHeavyVariant(availableHeavyCount(player))];
            case DASH -> DASHES[state.nextDashVariant(availableDashCount(player))];
        };
    }

    /**
     * HYUGA_SIXTYFOUR is checked first and overrides HYUGA_TENKETSU_STRIKE, giving 6, 5 or 4
     * lights. The count must not exceed LIGHTS.length, or the array lookup fails.
     */
    private int availableLightCount(ServerPlayer player) {
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_SIXTYFOUR.id())) {
            return LIGHTS.length;
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_TENKETSU_STRIKE.id())) {
            return 5;
        }
        return 4;
    }

    private int availableHeavyCount(ServerPlayer player) {
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_SIXTYFOUR.id()) ? HEAVIES.length : 1;
    }

    private int availableDashCount(ServerPlayer player) {
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_KAITEN_TIMING.id()) ? DASHES.length : 1;
    }

    /**
     * Registers hyuga_light_<index> as a single-target PUNCH, with speed passed ahead of damage
     * and active frames fixed at 2. The derived value is startup + 2, so light 6 with startup 2
     * gives 4. Lights 5 and 6 pass 5 after verticalKnockback and earlier lights pass 3. Every
     * light carries a LIGHT_COMBO_SIZE of 6, even while fewer lights are unlocked.
     */
    private static CombatAttack light(int index, String animation, float damage, float speed, double range, double width,
                                      int startup, int recovery, int duration, float knockback, float verticalKnockback,
                                      int guardDamage, double impulse) {
        return CombatAttackRegistry.register(new CombatAttack(
                "hyuga_light_" + index,
                animation,
                speed,
                damage,
                range,
                width,
                1.35D,
                3,
                22,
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
                1,
                LIGHT_COMBO_SIZE,
                CombatImpactType.PUNCH,
                startup + 2,
                12,
                0.16D,
                0.40D
        ));
    }

    /**
     * Heavies register as hyuga_heavy_<id> with BLUNT impact and derive startup + active + 2:
     * palm_thrust gives 3 + 3 + 2 = 8 and sixtyfour gives 2 + 6 + 2 = 10.
     */
    private static CombatAttack heavy(String id, String animation, float damage, float speed, double range, double width,
                                      int startup, int active, int recovery, int duration, float knockback, float verticalKnockback,
                                      int guardDamage, double impulse, int targets) {
        return CombatAttackRegistry.register(new CombatAttack(
                "hyuga_heavy_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.45D,
                9,
                18,
                startup,
                active,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                8,
                guardDamage,
                true,
                true,
                impulse,
                targets,
                1,
                CombatImpactType.BLUNT,
                startup + active + 2,
                12,
                0.20D,
                0.36D
        ));
    }

    /**
     * Dashes register as hyuga_dash_<id>, always single-target with DASH impact. They derive
     * startup + active: gentle_step gives 1 + 3 = 4 and kaiten_entry gives 2 + 4 = 6.
     */
    private static CombatAttack dash(String id, String animation, float damage, float speed, double range, double width,
                                     int startup, int active, int recovery, int duration, float knockback, float verticalKnockback,
                                     int guardDamage, double impulse) {
        return CombatAttackRegistry.register(new CombatAttack(
                "hyuga_dash_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.35D,
                8,
                14,
                startup,
                active,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                5,
                guardDamage,
                false,
                true,
                impulse,
                1,
                1,
                CombatImpactType.DASH,
                startup + active,
                10,
                0.22D,
                0.52D
        ));
    }
}
