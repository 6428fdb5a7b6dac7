/*
 * Builds a player's GuardProfile from the better guarding held weapon, armor values, the biju
 * cloak state and, for fists, the selected combat style. Armor adds damage reduction and
 * stability, and a full cloak replaces the style's reduction and stability bonuses. Nine tails
 * with cloak level 2 or more returns a perfect profile before any of that.
 */
package net.quavivel.combat.guard;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.item.ItemBijuCloak;

public final class GuardProfileResolver {
    public static GuardProfile resolve(ServerPlayer player) {
        // The off-hand wins only with a strictly higher guardScore; ties keep the main hand.
        WeaponProfile weapon = bestGuardWeapon(player.m_21205_(), player.m_21206_());
        float armor = Math.max(0.0F, player.m_21230_());
        float toughness = (float) Math.max(0.0D, player.m_21133_(Attributes.f_22285_));
        // Armor 20 and toughness 8 give reduction 0.08 + 0.048 = 0.128 (bound 0.18) and stability
        // 0.30 + 0.16 = 0.46 (bound 0.65).
        float armorReduction = Mth.m_14036_(armor * 0.004F + toughness * 0.006F, 0.0F, 0.18F);
        float armorStability = Mth.m_14036_(armor * 0.015F + toughness * 0.02F, 0.0F, 0.65F);

        int tails = EntityBijuManager.getTails(player);
        int cloakLevel = EntityBijuManager.getCloakLevel(player);
        boolean fullCloak = cloakLevel > 0 && ItemBijuCloak.isFullSet(player);
        if (fullCloak && tails == 9 && cloakLevel >= 2) {
            // The perfect profile skips armor and style: stability 100, zero break ticks and
            // knockback, and only the weapon's own arc.
            return new GuardProfile("kurama:" + weapon.id(), 1.0F, 100.0F, 0, frontDot(weapon.guardArcDegrees()), 0.0F, true);
        }

        StyleGuardTuning styleTuning = styleGuardTuning(player, weapon);
        // A full cloak at level 1 adds 0.07 reduction, at level 2 or more 0.14, plus 0.18
        // stability per level; break, arc and knockback style tuning still apply.
        float bonusReduction = fullCloak ? Math.min(0.14F, cloakLevel * 0.07F) : styleTuning.reductionBonus;
        float bonusStability = fullCloak ? cloakLevel * 0.18F : styleTuning.stabilityBonus;
        float reduction = Mth.m_14036_(weapon.guardReduction() + armorReduction + bonusReduction, 0.0F, 0.92F);
        float stability = Mth.m_14036_(weapon.guardStability() + armorStability + bonusStability, 0.55F, 2.40F);
        // Steadier guards stay broken for less time: stability 1.0 gives 42 ticks, 0.55 gives 76
        // bounded to 60, 2.4 gives 17.5 rounded to 18.
        int breakTicks = Mth.m_14045_(Math.round(42.0F / stability) + styleTuning.breakTicksBonus, 18, 60);
        // Armor stability 0.46 divides a 0.6 weapon knockback by 1.161 to about 0.517; a 1.10
        // style multiplier then gives about 0.568, under the 0.95 bound.
        float knockback = Mth.m_14036_(weapon.guardKnockbackMultiplier() / (1.0F + armorStability * 0.35F), 0.08F, 0.85F);
        knockback = Mth.m_14036_(knockback * styleTuning.knockbackMultiplier, 0.08F, 0.95F);
        String mode = fullCloak ? "biju_" + tails + "_level_" + cloakLevel : "base";
        return new GuardProfile(
                mode + ":" + weapon.id(),
                reduction,
                stability,
                breakTicks,
                frontDot(weapon.guardArcDegrees() + styleTuning.arcDegreesBonus),
                knockback,
                false
        );
    }

    private static WeaponProfile bestGuardWeapon(ItemStack mainHand, ItemStack offHand) {
        WeaponProfile main = WeaponProfileRegistry.profileFor(mainHand);
        WeaponProfile off = WeaponProfileRegistry.profileFor(offHand);
        return off.guardScore() > main.guardScore() ? off : main;
    }

    /**
     * The arc is bounded to 30 through 175 degrees and halved: 90 gives cos 45° ≈ 0.707 and 175
     * about 0.044, so wider arcs accept threats further from the facing.
     */
    private static double frontDot(double arcDegrees) {
        return Math.cos(Math.toRadians(Mth.m_14008_(arcDegrees, 30.0D, 175.0D) * 0.5D));
    }

    /**
     * Only the FIST profile, compared by identity, gets style tuning; an unlisted style gets NONE.
     */
    private static StyleGuardTuning styleGuardTuning(ServerPlayer player, WeaponProfile weapon) {
        if (weapon != WeaponProfileRegistry.FIST) {
            return StyleGuardTuning.NONE;
        }
    return switch (NYCombatProgression.selectedStyle(player)) {
            case "rock_lee" -> new StyleGuardTuning(-0.03F, -0.10F, -2, -4.0D, 1.08F);
            case "naruto" -> new StyleGuardTuning(0.03F, 0.16F, 2, 5.0D, 0.94F);
            case "hyuga" -> new StyleGuardTuning(0.01F, 0.06F, 0, -10.0D, 0.96F);
            case "uchiha" -> new StyleGuardTuning(0.06F, 0.40F, 4, 8.0D, 0.82F);
            case "matatabi" -> new StyleGuardTuning(-0.04F, -0.08F, -2, -6.0D, 1.10F);
            default -> StyleGuardTuning.NONE;
        };
    }

    private GuardProfileResolver() {
    }

    /**
     * Reduction, stability, break ticks and arc bonuses are added, while knockbackMultiplier
     * multiplies, so NONE holds 1 there.
     */
    private record StyleGuardTuning(float reductionBonus, float stabilityBonus, int breakTicksBonus, double arcDegreesBonus, float knockbackMultiplier) {
        private static final StyleGuardTuning NONE = new StyleGuardTuning(0.0F, 0.0F, 0, 0.0D, 1.0F);
    }
}
