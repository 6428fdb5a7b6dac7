/*
 * Applies style-specific side effects after an attack lands or is guarded. The style is inferred
 * from the attack id prefix, not from the player's current style. StyleFightEffects gets the first
 * chance at each hit, and only when it reports the hit as unhandled do the toad sage, Rock Lee,
 * Hyuga or basic handlers run. A hit counts as clean when it was not blocked or when the guard
 * broke. The handlers read unlocked skills from NYCombatProgression and change the shared
 * NYCombatState, the target or the player.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.stylefight.effects.StyleFightEffects;
import net.quavivel.init.ModParticleTypes;
import net.quavivel.system.sage.SageModeCombatRules;

public final class CombatStyleHitEffects {
    public static void apply(ServerPlayer player, NYCombatState state, CombatAttack attack, LivingEntity target, GuardResult guard) {
        // A missing argument skips all effects silently.
        if (player == null || state == null || attack == null || target == null || guard == null) {
            return;
        }

        String styleId = styleIdForAttack(attack);
        boolean cleanHit = !guard.blocked() || guard.broken();
        // A true return means the fight-effects layer consumed the hit, so no style handler below
        // runs. Attacks with naruto, matatabi, uchiha or weapon ids get nothing from this class
        // beyond that call.
        if (StyleFightEffects.applyHit(player, state, attack, target, guard, styleId, cleanHit)) {
            return;
        }

        if ("toad_sage".equals(styleId)) {
            SageModeCombatRules.applyToadStyleHit(player, attack, target, guard);
        } else if ("rock_lee".equals(styleId)) {
            applyRockLee(player, state, attack, target, cleanHit);
        } else if ("hyuga".equals(styleId)) {
            HyugaTenketsuSeal.apply(player, target, attack, cleanHit);
        } else if ("basic_taijutsu".equals(styleId)) {
            applyBasic(player, state, attack, target, cleanHit);
        }
    }

    /**
     * Every bonus here needs a clean hit, so a blocked hit whose guard held gives nothing. Bonuses
     * stack: a clean basic light with FOUNDATION and COMBO_FLOW restores 2 stamina.
     */
    private static void applyBasic(ServerPlayer player, NYCombatState state, CombatAttack attack, LivingEntity target, boolean cleanHit) {
        if (cleanHit && NYCombatProgression.hasSkill(player, TaijutsuSkill.FOUNDATION.id())) {
            state.restoreStamina(1);
        }
        // Lights are recognised by the _light_ substring in the attack id, which the style
        // builders put in every light id.
        if (cleanHit && attack.id().contains("_light_") && NYCombatProgression.hasSkill(player, TaijutsuSkill.COMBO_FLOW.id())) {
            state.restoreStamina(1);
        }
        if (cleanHit && NYCombatProgression.hasSkill(player, TaijutsuSkill.IRON_BODY.id())) {
            // IRON_BODY adds 5 guard meter for heavies and 3 for lights and dashes.
            state.setGuardMeter(state.getGuardMeter() + (attack.heavy() ? 5 : 3));
        }
        if (cleanHit && attack.heavy() && NYCombatProgression.hasSkill(player, TaijutsuSkill.POWER_STRIKES.id())) {
            // The push direction runs from the player to the target on the flat plane. It is
            // scaled by 0.12 horizontally with a fixed vertical 0.04, and f_19864_ is set after
            // m_5997_, as with every push in this class.
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.12D, 0.04D, dir.f_82481_ * 0.12D);
            target.f_19864_ = true;
        }
        if (cleanHit && NYCombatProgression.hasSkill(player, TaijutsuSkill.PRECISION_STANCE.id())) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 0, false, false, true));
        }
    }

    /**
     * Unlike the basic handler, LEE_FOUNDATION also pays 1 stamina on blocked hits and 2 on clean
     * ones. The leaf_hurricane and dynamic_entry effects also apply whether blocked or not; a
     * block only lowers their vertical push and effect.
     */
    private static void applyRockLee(ServerPlayer player, NYCombatState state, CombatAttack attack, LivingEntity target, boolean cleanHit) {
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_FOUNDATION.id())) {
            state.restoreStamina(cleanHit ? 2 : 1);
        }
        // Skill effects are keyed by substrings of the whole attack id, so any rock_lee_ attack
        // whose id contains leaf_hurricane qualifies.
        if (attack.id().contains("leaf_hurricane") && NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_LEAF_HURRICANE.id())) {
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.22D, cleanHit ? 0.18D : 0.08D, dir.f_82481_ * 0.22D);
            target.f_19864_ = true;
            if (cleanHit) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 0, false, false, true));
            }
            spawnSweep(player, target, 2);
        }
        if (attack.id().contains("dynamic_entry") && NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_DYNAMIC_ENTRY.id())) {
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.34D, cleanHit ? 0.20D : 0.08D, dir.f_82481_ * 0.34D);
            target.f_19864_ = true;
            // A clean hit applies the effect for 14 ticks at amplifier 1, and a blocked one for 7
            // ticks at amplifier 0.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, cleanHit ? 14 : 7, cleanHit ? 1 : 0, false, false, true));
            spawnBurst(player, target);
        }
        // These 3 stamina stack with LEE_FOUNDATION's 2, so a clean light with both skills
        // restores 5.
        if (cleanHit && attack.id().contains("_light_") && NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_RELENTLESS_COMBO.id())) {
            state.restoreStamina(3);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 18, 0, false, false, true));
        }
    }

    private static void spawnSweep(ServerPlayer player, LivingEntity target, int count) {
        // Particles are only sent when the player's level is a ServerLevel; otherwise nothing
        // spawns.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_8767_(ModParticleTypes.NYCOMBAT_SLASH_LEE.get(), target.m_20185_(), target.m_20227_(0.55D), target.m_20189_(),
                count, 0.18D, 0.08D, 0.18D, 0.015D);
    }

    private static void spawnBurst(ServerPlayer player, LivingEntity target) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(), target.m_20185_(), target.m_20227_(0.4D), target.m_20189_(),
                6, 0.18D, 0.12D, 0.18D, 0.025D);
        level.m_8767_(ModParticleTypes.NYCOMBAT_SLASH_LEE.get(), target.m_20185_(), target.m_20227_(0.65D), target.m_20189_(),
                2, 0.14D, 0.10D, 0.14D, 0.02D);
    }

    /**
     * Maps an id prefix to a style key: basic_taijutsu_light_3 gives basic_taijutsu and
     * hyuga_dash_gentle_step gives hyuga. A null or unmatched id also falls back to
     * basic_taijutsu.
     */
    private static String styleIdForAttack(CombatAttack attack) {
        String id = attack.id() == null ? "" : attack.id();
        if (id.startsWith("rock_lee_")) {
            return "rock_lee";
        }
        if (id.startsWith("matatabi_")) {
            return "matatabi";
        }
        if (id.startsWith("naruto_")) {
            return "naruto";
        }
        if (id.startsWith("uchiha_")) {
            return "uchiha";
        }
        if (id.startsWith("hyuga_")) {
            return "hyuga";
        }
        if (id.startsWith("toad_sage_")) {
            return "toad_sage";
        }
        if (id.startsWith("basic_")) {
            return "basic_taijutsu";
        }
        if (id.startsWith("weapon_")) {
            return "weapon";
        }
        return "basic_taijutsu";
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        // A flattened vector this short, such as when the target stands straight above or below
        // the player, returns Vec3.f_82478_ instead of passing through m_82541_.
        if (flat.m_82556_() < 0.0001D) {
            return Vec3.f_82478_;
        }
        return flat.m_82541_();
    }

    private CombatStyleHitEffects() {
    }
}
