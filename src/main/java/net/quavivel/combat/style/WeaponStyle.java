/*
 * Chooses the CombatAttack a weapon-style player performs, from the combat state, the input type
 * and the held weapon's profile. The profile id routes sword, greatsword and kunai to their own
 * tables. Any other id gets a generic three-step light, a heavy and a dash built on taijutsu
 * animations, with the profile's bonuses added. Greatsword attacks are built once when the class
 * loads and passed through CombatAttackRegistry.register, while every other attack is built anew
 * on each call. Every attack goes through the 19-argument factory, which derives the cancel window
 * and the remaining shared tuning values.
 */
package net.quavivel.combat.style;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.animation.CombatAnimationCatalog;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.weapon.WeaponProfile;

public final class WeaponStyle implements CombatStyle {
    public static final String GREATSWORD_STYLE_ID = "weapon_greatsword";

    /**
     * Static fields initialise in textual order, so this runs and registers when the class loads.
     * comboSize is passed as 2 directly, and the greatsword rule sets the cancel start to 17 + 1 =
     * 18.
     */
    private static final CombatAttack GREATSWORD_LIGHT_1 = registerGreatsword(attack(
        "weapon_greatsword_light_1",
        CombatAnimationCatalog.GREATSWORD_COMBO.get(0),
        1.0F,
        8.1F,
        4.35,
        98,
        19,
        4,
        3,
        10,
        17,
        0.72F,
        9,
        36,
        false,
        0.18,
        4,
        CombatImpactType.SLASH,
        2
    ));
    /**
     * Reading index 1 means GREATSWORD_COMBO needs at least two entries, or get throws and class
     * initialisation fails.
     */
    private static final CombatAttack GREATSWORD_LIGHT_2 = registerGreatsword(attack(
        "weapon_greatsword_light_2",
        CombatAnimationCatalog.GREATSWORD_COMBO.get(1),
        1.0F,
        9.3F,
        4.50,
        130,
        32,
        9,
        3,
        14,
        26,
        0.96F,
        13,
        48,
        false,
        0.12,
        5,
        CombatImpactType.SLASH,
        2
    ));
    /**
     * Heavy, but the greatsword rule still applies, so the cancel start is 35 + 1 = 36 rather than
     * the heavy formula. The impact is BLUNT, unlike the SLASH used by the light hits.
     */
    private static final CombatAttack GREATSWORD_HEAVY = registerGreatsword(attack(
        "weapon_greatsword_heavy",
        "combat/weapon/greatsword_heavy",
        1.0F,
        12.6F,
        4.65,
        120,
        47,
        15,
        4,
        17,
        35,
        1.24F,
        19,
        68,
        true,
        0.10,
        5,
        CombatImpactType.BLUNT,
        1
    ));
    /**
     * dashImpulse 0.78 is above zero, so the last two factory values become 0.46 and 0.28. Because
     * heavy is true, the factory's heavy/dash float takes 0.16, not the dash value 0.22.
     */
    private static final CombatAttack GREATSWORD_DASH = registerGreatsword(attack(
        "weapon_greatsword_dash",
        "combat/weapon/greatsword_dash",
        1.0F,
        9.8F,
        4.80,
        86,
        38,
        6,
        4,
        12,
        22,
        1.02F,
        14,
        52,
        true,
        0.78,
        4,
        CombatImpactType.DASH,
        1
    ));
    /**
     * This must follow the four fields. List.of rejects null elements, so placing it earlier would
     * throw during class initialisation.
     */
    private static final List<CombatAttack> GREATSWORD_ATTACKS = List.of(
        GREATSWORD_LIGHT_1, GREATSWORD_LIGHT_2, GREATSWORD_HEAVY, GREATSWORD_DASH
    );

    /**
     * Returns the same immutable list and instances that greatswordAttack hands out.
     */
    public static List<CombatAttack> greatswordAttacks() {
        return GREATSWORD_ATTACKS;
    }

    @Override
    public String id() {
        return "weapon";
    }

    @Override
    public CombatAttack attackFor(
        ServerPlayer player,
        NYCombatState state,
        NYCombatInputType input,
        WeaponProfile weaponProfile
    ) {
        // The tick is read once from the player's level and passed on, so the combo index and any
        // later timing use the same moment.
        long now = player.m_9236_().m_46467_();
        // Matching is exact and case-sensitive on the profile id. Any unmatched id falls through
        // to the generic table below.
        if ("sword".equals(weaponProfile.id())) {
            return swordAttack(state, input, now);
        }

        if ("greatsword".equals(weaponProfile.id())) {
            return greatswordAttack(state, input, now);
        }
        if ("kunai".equals(weaponProfile.id())) {
            return kunaiAttack(state, input, weaponProfile, now);
        }

        // Maps the combo index onto steps 1 to 3. For example, index 4 gives 4 % 3 + 1 = 2, the
        // second light hit.
        int light = state.getComboIndex(now) % 3 + 1;
        return switch (input) {
            // Step 3 acts as a finisher, with a 1.45 animation speed and up to 2 targets. This
            // overload infers comboSize 3 from the "_light_" in the id.
            case LIGHT -> attack(
                "weapon_" + weaponProfile.id() + "_light_" + light,
                "taijutsu_light_" + light,
                light == 3 ? 1.45F : 1.10F,
                3.8F + weaponProfile.damageBonus(),
                weaponProfile.reach(),
                weaponProfile.widthDegrees(),
                11 + weaponProfile.cooldownBonusTicks(),
                4,
                4,
                4,
                14,
                0.28F + weaponProfile.knockbackBonus(),
                5,
                18,
                false,
                0.0,
                light == 3 ? 2 : 1,
                impactFor(weaponProfile, false)
            );
            // The width never drops below 50. A profile width of 55 gives max(50, 47) = 50. As a
            // heavy, its cancel start is 8 + 5 + max(2, 11 / 2) = 18. comboSize resolves to 1
            // unless the profile id itself contains "_light_".
            case HEAVY -> attack(
                "weapon_" + weaponProfile.id() + "_heavy",
                "taijutsu_heavy_1",
                1.15F,
                6.2F + weaponProfile.damageBonus(),
                weaponProfile.reach() + 0.15,
                Math.max(50, weaponProfile.widthDegrees() - 8),
                24 + weaponProfile.cooldownBonusTicks(),
                8,
                5,
                11,
                24,
                0.72F + weaponProfile.knockbackBonus(),
                12,
                42,
                true,
                0.0,
                2,
                impactFor(weaponProfile, false)
            );
            // The impact is always DASH, not the profile's type, and the width is clamped to at
            // least 46. Not heavy, so the cancel start is 4 + 6 + 1 = 11.
            case DASH -> attack(
                "weapon_" + weaponProfile.id() + "_dash",
                "taijutsu_dash_attack",
                1.30F,
                5.0F + weaponProfile.damageBonus(),
                weaponProfile.reach() + 0.35,
                Math.max(46, weaponProfile.widthDegrees() - 15),
                22 + weaponProfile.cooldownBonusTicks(),
                4,
                6,
                8,
                20,
                0.58F + weaponProfile.knockbackBonus(),
                8,
                28,
                false,
                0.55,
                2,
                CombatImpactType.DASH
            );
        };
    }

    /**
     * The step is zero-based over SWORD_COMBO, and the boosted values apply only at index 2. That
     * needs the list to hold at least three entries. comboSize is passed as 3 regardless of the
     * list's size.
     */
    private CombatAttack swordAttack(NYCombatState state, NYCombatInputType input, long now) {
        int light = state.getComboIndex(now) % CombatAnimationCatalog.SWORD_COMBO.size();
        return switch (input) {
            // Index 2 is the stronger third hit, with more damage, width and knockback and 2
            // targets. The first hit opens its cancel window at 3 + 3 + 1 = 7.
            case LIGHT -> attack(
                "weapon_sword_light_" + (light + 1),
                CombatAnimationCatalog.SWORD_COMBO.get(light),
                light == 2 ? 1.08F : 1.14F,
                light == 2 ? 6.2F : 5.4F,
                3.65,
                light == 2 ? 68 : 58,
                light == 2 ? 15 : 12,
                3,
                3,
                light == 2 ? 8 : 6,
                light == 2 ? 14 : 12,
                light == 2 ? 0.52F : 0.34F,
                6,
                light == 2 ? 24 : 18,
                false,
                light == 2 ? 0.12 : 0.06,
                light == 2 ? 2 : 1,
                CombatImpactType.SLASH,
                3
            );
            // comboSize is given as 1 explicitly, so the overload's id check is bypassed. It
            // reaches at most 2 targets.
            case HEAVY -> attack(
                "weapon_sword_heavy",
                "combat/weapon/sword_heavy",
                0.98F,
                8.4F,
                3.85,
                64,
                29,
                7,
                4,
                10,
                21,
                0.82F,
                13,
                42,
                true,
                0.10,
                2,
                CombatImpactType.SLASH,
                1
            );
            // Not heavy, so the cancel start is 3 + 4 + 1 = 8. The positive dash impulse selects
            // the dash-tuned trailing values.
            case DASH -> attack(
                "weapon_sword_dash",
                "combat/weapon/sword_dash",
                1.08F,
                7.1F,
                4.25,
                48,
                25,
                3,
                4,
                8,
                15,
                0.66F,
                9,
                30,
                false,
                0.68,
                1,
                CombatImpactType.DASH,
                1
            );
        };
    }

    /**
     * Returns the shared registered instances rather than new ones. Index 0 maps to LIGHT_1 and
     * every other index to LIGHT_2, so a longer GREATSWORD_COMBO would repeat LIGHT_2.
     */
    private CombatAttack greatswordAttack(NYCombatState state, NYCombatInputType input, long now) {
        int light = state.getComboIndex(now) % CombatAnimationCatalog.GREATSWORD_COMBO.size();
        return switch (input) {
            case LIGHT -> light == 0 ? GREATSWORD_LIGHT_1 : GREATSWORD_LIGHT_2;
            case HEAVY -> GREATSWORD_HEAVY;
            case DASH -> GREATSWORD_DASH;
        };
    }

    /**
     * Any input that is neither LIGHT nor HEAVY reaches the final dash return.
     */
    private CombatAttack kunaiAttack(
        NYCombatState state,
        NYCombatInputType input,
        WeaponProfile profile,
        long now
    ) {
        // The default case covers every index from 2 up, so a KUNAI_COMBO longer than three keeps
        // repeating the third attack.
        int light = state.getComboIndex(now) % CombatAnimationCatalog.KUNAI_COMBO.size();
        if (input == NYCombatInputType.LIGHT) {
            return switch (light) {
                // Reach follows the profile exactly, and later steps add small offsets to it
                // (+0.05, +0.18).
                case 0 -> attack(
                    "weapon_kunai_light_1",
                    "combat/licensed_boundless/quick_jab",
                    1.32F,
                    4.6F,
                    profile.reach(),
                    66,
                    10,
                    3,
                    2,
                    5,
                    10,
                    0.24F,
                    5,
                    16,
                    false,
                    0.05,
                    1,
                    CombatImpactType.SLASH,
                    3
                );
                case 1 -> attack(
                    "weapon_kunai_light_2",
                    "combat/licensed_boundless/turning_hook",
                    1.36F,
                    4.8F,
                    profile.reach() + 0.05,
                    70,
                    10,
                    3,
                    2,
                    5,
                    10,
                    0.28F,
                    6,
                    17,
                    false,
                    0.06,
                    1,
                    CombatImpactType.SLASH,
                    3
                );
                // The closing step trades width (44) for reach and PIERCE impact. Its cancel start
                // is 4 + 3 + 1 = 8.
                default -> attack(
                    "weapon_kunai_light_3",
                    "combat/licensed_boundless/rotating_kick",
                    1.28F,
                    5.3F,
                    profile.reach() + 0.18,
                    44,
                    13,
                    4,
                    3,
                    6,
                    13,
                    0.36F,
                    8,
                    21,
                    false,
                    0.12,
                    1,
                    CombatImpactType.PIERCE,
                    3
                );
            };
        }
        // Heavy with recovery 8, so the cancel start is 8 + 4 + max(2, 4) = 16.
        if (input == NYCombatInputType.HEAVY) {
            return attack(
                "weapon_kunai_heavy",
                "combat/licensed_boundless/rising_uppercut",
                1.15F,
                7.6F,
                profile.reach() + 0.25,
                56,
                23,
                8,
                4,
                8,
                20,
                0.68F,
                12,
                40,
                true,
                0.10,
                1,
                CombatImpactType.PIERCE,
                1
            );
        }
        // It has the longest reach offset of the kunai set, +0.48, and the strongest impulse,
        // 0.78.
        return attack(
            "weapon_kunai_dash",
            "combat/nydo/core/dash_strike",
            1.32F,
            6.2F,
            profile.reach() + 0.48,
            42,
            20,
            4,
            4,
            6,
            14,
            0.50F,
            9,
            28,
            false,
            0.78,
            1,
            CombatImpactType.DASH,
            1
        );
    }

    /**
     * Derives comboSize from the id: 3 when it contains "_light_", otherwise 1. For example,
     * "weapon_axe_light_2" gives 3.
     */
    private static CombatAttack attack(
        String id,
        String animation,
        float animationSpeed,
        float damage,
        double range,
        double width,
        int cooldownTicks,
        int windupTicks,
        int activeTicks,
        int recoveryTicks,
        int totalTicks,
        float knockback,
        int stunTicks,
        int postureDamage,
        boolean heavy,
        double dashImpulse,
        int maxTargets,
        CombatImpactType impactType
    ) {
        return attack(
            id,
            animation,
            animationSpeed,
            damage,
            range,
            width,
            cooldownTicks,
            windupTicks,
            activeTicks,
            recoveryTicks,
            totalTicks,
            knockback,
            stunTicks,
            postureDamage,
            heavy,
            dashImpulse,
            maxTargets,
            impactType,
            id.contains("_light_") ? 3 : 1
        );
    }

    private static CombatAttack attack(
        String id,
        String animation,
        float animationSpeed,
        float damage,
        double range,
        double width,
        int cooldownTicks,
        int windupTicks,
        int activeTicks,
        int recoveryTicks,
        int totalTicks,
        float knockback,
        int stunTicks,
        int postureDamage,
        boolean heavy,
        double dashImpulse,
        int maxTargets,
        CombatImpactType impactType,
        int comboSize
    ) {
        // Greatsword attacks never become cancellable before their full duration; other attacks
        // open after windup plus active time plus a short margin.
        // Greatsword attacks can only be cancelled after they have fully played out.
        int cancelStart = totalTicks + 1;
        // The rule follows the id prefix, not the heavy flag, so renaming a greatsword id would
        // switch it to the formula below.
        if (!id.startsWith("weapon_greatsword_")) {
            // Heavy attacks wait half the recovery, at least 2 ticks; others wait 1. For
            // windup 7, active 4, recovery 10 that gives 7 + 4 + 5 = 16.
            cancelStart = windupTicks + activeTicks + (heavy ? Math.max(2, recoveryTicks / 2) : 1);
        }
        // The fixed arguments (1.35, 18, true) are the same for every weapon attack; the rest
        // derive from the heavy flag or from whether a dash impulse is present.
        return new CombatAttack(
            id,
            animation,
            animationSpeed,
            damage,
            range,
            width,
            1.35,
            cooldownTicks,
            18,
            windupTicks,
            activeTicks,
            recoveryTicks,
            totalTicks,
            knockback,
            heavy ? 0.16F : id.contains("_dash") ? 0.22F : 0.08F,
            stunTicks,
            postureDamage,
            heavy,
            true,
            dashImpulse,
            maxTargets,
            comboSize,
            impactType,
            cancelStart,
            heavy ? 9 : 11,
            dashImpulse > 0.0 ? 0.46 : 0.30,
            dashImpulse > 0.0 ? 0.28 : 0.12
        );
    }

    /**
     * The static fields keep whatever the registry's register call returns.
     */
    private static CombatAttack registerGreatsword(CombatAttack attack) {
        return CombatAttackRegistry.register(attack);
    }

    /**
     * Both shown callers pass false, so the profile id decides. Unknown ids fall back to PUNCH.
     */
    private static CombatImpactType impactFor(WeaponProfile profile, boolean dash) {
        if (dash) {
            return CombatImpactType.DASH;
        }
        return switch (profile.id()) {
            case "sword", "greatsword", "claw" -> CombatImpactType.SLASH;
            case "axe", "shield" -> CombatImpactType.BLUNT;
            case "spear", "kunai" -> CombatImpactType.PIERCE;
            default -> CombatImpactType.PUNCH;
        };
    }
}
