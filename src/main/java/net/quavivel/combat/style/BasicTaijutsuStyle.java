/*
 * Defines the default unarmed style as three fixed tables of light, heavy and dash attacks, and
 * attackFor picks one entry from a table for each input. Every entry is built and registered with
 * CombatAttackRegistry once, when the class is initialized. Light picks cycle with the player's
 * combo index. Heavy and dash picks ask the combat state for the next variant index, given the
 * size of the table. The three private builders fill in the constants each attack kind shares in
 * the CombatAttack constructor and derive the remaining values from a few arguments.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.weapon.WeaponProfile;

public final class BasicTaijutsuStyle implements CombatStyle {
    /**
     * LIGHT_COMBO_SIZE is only the combo size each light carries; the light cycle length comes from
     * LIGHTS.length, so adding or removing a light entry changes the cycle without touching this
     * constant.
     */
    private static final int LIGHT_COMBO_SIZE = 7;
    /**
     * Order matters: attackFor indexes this array with the combo index modulo its length, so entry
     * k is hit k+1 of the cycle. After the seventh hit, 7 % 7 = 0 wraps back to straight_right.
     */
    private static final CombatAttack[] LIGHTS = new CombatAttack[] {
            light(1, "combat/nydo/basic/straight_right", 4.0F, 1.34F, 3.00D, 62.0D, 2, 3, 10, 0.22F, 0.08F, 12, 0.10D, 1, CombatImpactType.PUNCH),
            light(2, "combat/nydo/basic/straight_left", 4.1F, 1.34F, 3.00D, 64.0D, 2, 3, 10, 0.23F, 0.08F, 12, 0.10D, 1, CombatImpactType.PUNCH),
            light(3, "combat/nydo/basic/cross_right", 4.3F, 1.36F, 3.10D, 68.0D, 2, 3, 10, 0.26F, 0.09F, 14, 0.12D, 1, CombatImpactType.PUNCH),
            light(4, "combat/nydo/basic/cross_left", 4.4F, 1.36F, 3.10D, 70.0D, 2, 3, 10, 0.27F, 0.09F, 14, 0.12D, 1, CombatImpactType.PUNCH),
            light(5, "combat/nydo/basic/roundhouse_right", 5.0F, 1.30F, 3.20D, 76.0D, 3, 4, 10, 0.40F, 0.18F, 17, 0.14D, 1, CombatImpactType.KICK),
            light(6, "combat/nydo/basic/roundhouse_left", 5.2F, 1.30F, 3.25D, 80.0D, 3, 4, 10, 0.44F, 0.20F, 18, 0.15D, 1, CombatImpactType.KICK),
            light(7, "combat/nydo/basic/side_kick_left", 5.8F, 1.34F, 3.40D, 92.0D, 3, 5, 11, 0.60F, 0.28F, 23, 0.18D, 2, CombatImpactType.KICK)
    };
    /**
     * Each entry's id becomes basic_taijutsu_heavy_<name>, so CombatStyleHitEffects sends these
     * hits to the basic handler. The leaf_hurricane id check in the Rock Lee handler therefore
     * never applies to the basic cyclone kick.
     */
    private static final CombatAttack[] HEAVIES = new CombatAttack[] {
            heavy("uppercut", "combat/nydo/basic/rising_fist", 7.2F, 1.20F, 3.25D, 66.0D, 4, 2, 6, 13, 0.42F, 0.78F, 36, 0.14D, 2, CombatImpactType.BLUNT),
            heavy("slam", "combat/nydo/basic/downward_slam", 8.0F, 1.25F, 3.45D, 88.0D, 5, 3, 7, 14, 0.72F, 0.12F, 42, 0.12D, 3, CombatImpactType.GROUND),
            heavy("leaf_hurricane", "combat/nydo/basic/cyclone_kick", 8.4F, 1.60F, 3.70D, 124.0D, 5, 4, 8, 18, 0.85F, 0.32F, 45, 0.16D, 4, CombatImpactType.KICK),
            heavy("stomp", "combat/nydo/basic/heel_stomp", 7.0F, 1.22F, 3.10D, 102.0D, 3, 2, 5, 9, 0.52F, 0.10F, 34, 0.08D, 3, CombatImpactType.GROUND)
    };
    /**
     * flying_kick reuses the roundhouse_right animation of light 5. Dashes take no impact type
     * argument because dash() always supplies CombatImpactType.DASH.
     */
    private static final CombatAttack[] DASHES = new CombatAttack[] {
            dash("dynamic_entry", "combat/nydo/basic/flying_entry", 6.6F, 1.50F, 4.20D, 58.0D, 2, 3, 6, 14, 0.76F, 0.34F, 28, 0.96D, 2),
            dash("flying_kick", "combat/nydo/basic/roundhouse_right", 6.0F, 1.38F, 4.00D, 62.0D, 2, 3, 5, 10, 0.66F, 0.26F, 25, 0.84D, 2)
    };

    @Override
    public String id() {
        return "basic_taijutsu";
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        // The value read through m_9236_().m_46467_() is only used by the LIGHT branch, where it
        // goes to getComboIndex.
        long now = player.m_9236_().m_46467_();
        // The switch expression must cover every NYCombatInputType constant, and a null input
        // throws NullPointerException. This style ignores weaponProfile.
        return switch (input) {
            case LIGHT -> LIGHTS[state.getComboIndex(now) % LIGHTS.length];
            case HEAVY -> HEAVIES[state.nextHeavyVariant(HEAVIES.length)];
            case DASH -> DASHES[state.nextDashVariant(DASHES.length)];
        };
    }

    /**
     * Builds light number index under the id basic_taijutsu_light_<index>. Speed is passed ahead
     * of damage, the reverse of this method's own parameter order.
     */
    private static CombatAttack light(int index, String animation, float damage, float speed, double range, double width,
                                      int startup, int recovery, int duration, float knockback, float verticalKnockback,
                                      int guardDamage, double impulse, int targets, CombatImpactType impactType) {
        // Active frames are fixed at 2, so the derived value startup + 2 tracks startup: light 7
        // with startup 3 yields 5. Lights 1 to 4 pass 3 after verticalKnockback, and lights 5 to 7
        // pass 5.
        return CombatAttackRegistry.register(new CombatAttack(
                "basic_taijutsu_light_" + index,
                animation,
                speed,
                damage,
                range,
                width,
                1.4D,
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
                0.28D,
                0.18D
        ));
    }

    /**
     * Heavies pass true where lights and dashes pass false, and they pass 1 where lights pass
     * LIGHT_COMBO_SIZE. The derived value startup + active + max(1, recovery / 2) uses integer
     * division: uppercut gives 4 + 2 + 3 = 9 and stomp gives 3 + 2 + 2 = 7. The max keeps the last
     * term at 1 when recovery is below 2.
     */
    private static CombatAttack heavy(String id, String animation, float damage, float speed, double range, double width,
                                      int startup, int active, int recovery, int duration, float knockback, float verticalKnockback,
                                      int guardDamage, double impulse, int targets, CombatImpactType impactType) {
        return CombatAttackRegistry.register(new CombatAttack(
                "basic_taijutsu_heavy_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.65D,
                13,
                12,
                startup,
                active,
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
                startup + active + Math.max(1, recovery / 2),
                10,
                0.38D,
                0.10D
        ));
    }

    /**
     * Dashes always use CombatImpactType.DASH and pass 1 where lights pass LIGHT_COMBO_SIZE. The
     * derived value is startup + active, so both dynamic_entry and flying_kick give 2 + 3 = 5.
     */
    private static CombatAttack dash(String id, String animation, float damage, float speed, double range, double width,
                                     int startup, int active, int recovery, int duration, float knockback, float verticalKnockback,
                                     int guardDamage, double impulse, int targets) {
        return CombatAttackRegistry.register(new CombatAttack(
                "basic_taijutsu_dash_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.5D,
                10,
                10,
                startup,
                active,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                7,
                guardDamage,
                false,
                true,
                impulse,
                targets,
                1,
                CombatImpactType.DASH,
                startup + active,
                9,
                0.52D,
                0.36D
        ));
    }
}
