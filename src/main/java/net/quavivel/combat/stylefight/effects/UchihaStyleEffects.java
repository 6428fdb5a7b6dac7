/*
 * Adds Uchiha-style extras to a clean hit. It spawns particles at the target, then runs
 * independent skill branches that restore stamina, raise the guard meter, apply timed effects, or
 * push or launch the target away from the player. Branches test skill ids through
 * NYCombatProgression, and three of them also test a substring of the attack id, so one hit can
 * trigger several.
 */
package net.quavivel.combat.stylefight.effects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.init.ModParticleTypes;

public final class UchihaStyleEffects {
    public static void applyHit(ServerPlayer player, NYCombatState state, CombatAttack attack, LivingEntity target, boolean cleanHit) {
        // Nothing happens on a null argument, an unclean hit, or a player whose selected style is
        // not "uchiha".
        if (player == null || state == null || attack == null || target == null || !cleanHit) return;
        if (!"uchiha".equals(NYCombatProgression.selectedStyle(player))) return;
        // A heavy attack gives 8 spark and 4 parry particles; a light one gives 4 and 2, the
        // second count never below 2.
        spawnInsight(player, target, attack.heavy() ? 8 : 4);

        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_INSIGHT.id())) {
            state.restoreStamina(1);
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_PREDICTION.id())) {
            // The target's effect lasts 16 ticks after a heavy attack and 9 after a light one.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, attack.heavy() ? 16 : 9, 0, false, false, true));
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_INTERCEPT.id()) && attack.id().contains("_dash_")) {
            // This is the flat unit direction from player to target. The push adds 0.24 per unit
            // sideways and 0.08 up, so direction (0.6, 0, 0.8) gives (0.144, 0.08, 0.192).
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.24D, 0.08D, dir.f_82481_ * 0.24D);
            target.f_19864_ = true;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 14, 0, false, false, true));
            spawnIntercept(player, target);
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_LION_COMBO.id()) && attack.id().contains("lion_combo")) {
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            // The launch is mostly vertical: 0.64 up against 0.16 per unit sideways, so direction
            // (0.6, 0, 0.8) gives (0.096, 0.64, 0.128).
            target.m_5997_(dir.f_82479_ * 0.16D, 0.64D, dir.f_82481_ * 0.16D);
            target.f_19864_ = true;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 18, 0, false, false, true));
            spawnLaunch(player, target);
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_COPY_FLOW.id()) && attack.id().contains("_light_")) {
            state.restoreStamina(1);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 10, 0, false, false, true));
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_SHARINGAN_PRESSURE.id())) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 12, 0, false, false, true));
            // The target effect applies on every clean hit once the skill is owned. The guard
            // meter gain of 3 applies only to heavy attacks.
            if (attack.heavy()) state.setGuardMeter(state.getGuardMeter() + 3);
        }
    }

    public static void tickAura(ServerPlayer player, NYCombatState state) {
    }

    private static void spawnInsight(ServerPlayer player, LivingEntity target, int count) {
        // Particles are sent only when the player's level is a ServerLevel; otherwise the method
        // returns without spawning anything.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(ModParticleTypes.NYCOMBAT_UCHIHA_SPARK.get(), target.m_20185_(), target.m_20227_(0.62D), target.m_20189_(), count, 0.18D, 0.16D, 0.18D, 0.018D);
        level.m_8767_(ModParticleTypes.NYCOMBAT_PARRY.get(), target.m_20185_(), target.m_20227_(0.66D), target.m_20189_(), Math.max(2, count / 2), 0.12D, 0.10D, 0.12D, 0.014D);
    }

    private static void spawnIntercept(ServerPlayer player, LivingEntity target) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(ModParticleTypes.NYCOMBAT_UCHIHA_SPARK.get(), target.m_20185_(), target.m_20227_(0.45D), target.m_20189_(), 10, 0.22D, 0.12D, 0.22D, 0.018D);
        level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(), target.m_20185_(), target.m_20227_(0.58D), target.m_20189_(), 6, 0.14D, 0.12D, 0.14D, 0.020D);
    }

    private static void spawnLaunch(ServerPlayer player, LivingEntity target) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(ModParticleTypes.NYCOMBAT_SLASH_HEAVY.get(), target.m_20185_(), target.m_20227_(0.42D), target.m_20189_(), 10, 0.22D, 0.20D, 0.22D, 0.035D);
        level.m_8767_(ModParticleTypes.NYCOMBAT_UCHIHA_SPARK.get(), target.m_20185_(), target.m_20227_(0.88D), target.m_20189_(), 14, 0.18D, 0.24D, 0.18D, 0.040D);
    }

    /**
     * Removes the height and normalizes the rest. A squared flat length under 0.0001 (less than
     * 0.01 apart on x and z) gives the zero vector, leaving only the vertical part of a push.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return flat.m_82556_() < 0.0001D ? Vec3.f_82478_ : flat.m_82541_();
    }

    private UchihaStyleEffects() {}
}
