/*
 * Adds Naruto-style extras to a clean hit. It spawns particles at the target, then runs
 * independent skill branches that restore stamina, raise the guard meter, apply timed effects or
 * push the target. Each branch tests its own skill id through NYCombatProgression, and most also
 * test a substring of the attack id or the attack's target count. One hit can therefore fire
 * several branches in source order, each adding to the shared NYCombatState.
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

public final class NarutoStyleEffects {
    /**
     * Nothing happens on a null argument, an unclean hit, or a player whose selected style is not
     * "naruto", whatever style the caller matched. Effect durations are in ticks, always at
     * amplifier 0.
     */
    public static void applyHit(ServerPlayer player, NYCombatState state, CombatAttack attack, LivingEntity target, boolean cleanHit) {
        if (player == null || state == null || attack == null || target == null || !cleanHit) return;
        if (!"naruto".equals(NYCombatProgression.selectedStyle(player))) return;
        // A heavy attack gives 7 impact particles and 3 strike particles (7 / 2 = 3); a light one
        // gives 4 and 2, the strike count never below 2.
        spawnImpact(player, target, attack.heavy() ? 7 : 4);

        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_FOUNDATION.id())) {
            state.restoreStamina(attack.heavy() ? 2 : 1);
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_CENTERLINE.id()) && attack.id().contains("_light_")) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 0, false, false, true));
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_BARRAGE.id()) && attack.id().contains("barrage")) {
            state.restoreStamina(2);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 14, 0, false, false, true));
            spawnBarrage(player, target);
        }
        // This fires at half health or below: with a maximum of 20, health 10 qualifies. Stacked
        // with the foundation branch, a heavy clean hit restores 2 + 1 = 3 stamina.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_GUTS.id()) && player.m_21223_() <= player.m_21233_() * 0.5F) {
            state.restoreStamina(1);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 16, 0, false, false, true));
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_UNPREDICTABLE_RUSH.id()) && attack.id().contains("_dash_")) {
            // This is the flat unit direction from player to target. A gap of (3, 5, 4) gives
            // (0.6, 0, 0.8), so the push is (0.144, 0.10, 0.192).
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.24D, 0.10D, dir.f_82481_ * 0.24D);
            target.f_19864_ = true;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 12, 0, false, false, true));
            spawnRush(player, target);
        }
        // Only attacks allowing more than one target qualify. The guard meter rises by 2 with no
        // limit applied here.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_OVERWHELM.id()) && attack.maxTargets() > 1) {
            state.restoreStamina(2);
            state.setGuardMeter(state.getGuardMeter() + 2);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 0, false, false, true));
        }
    }

    public static void tickAura(ServerPlayer player, NYCombatState state) {
    }

    private static void spawnImpact(ServerPlayer player, LivingEntity target, int count) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(), target.m_20185_(), target.m_20227_(0.52D), target.m_20189_(), count, 0.18D, 0.14D, 0.18D, 0.022D);
        level.m_8767_(ModParticleTypes.NYCOMBAT_NARUTO_STRIKE.get(), target.m_20185_(), target.m_20227_(0.58D), target.m_20189_(), Math.max(2, count / 2), 0.12D, 0.10D, 0.12D, 0.018D);
    }

    private static void spawnBarrage(ServerPlayer player, LivingEntity target) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(ModParticleTypes.NYCOMBAT_NARUTO_STRIKE.get(), target.m_20185_(), target.m_20227_(0.68D), target.m_20189_(), 16, 0.26D, 0.20D, 0.26D, 0.038D);
        level.m_8767_(ModParticleTypes.NYCOMBAT_PARRY.get(), target.m_20185_(), target.m_20227_(0.62D), target.m_20189_(), 6, 0.18D, 0.14D, 0.18D, 0.022D);
    }

    private static void spawnRush(ServerPlayer player, LivingEntity target) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(ModParticleTypes.NYCOMBAT_NARUTO_STRIKE.get(), target.m_20185_(), target.m_20227_(0.56D), target.m_20189_(), 10, 0.24D, 0.08D, 0.24D, 0.020D);
        level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(), target.m_20185_(), target.m_20227_(0.40D), target.m_20189_(), 4, 0.12D, 0.08D, 0.12D, 0.020D);
    }

    /**
     * Drops the height and normalizes the rest. A squared flat length under 0.0001 (less than 0.01
     * apart on x and z) yields the zero vector, so a push is then only vertical.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return flat.m_82556_() < 0.0001D ? Vec3.f_82478_ : flat.m_82541_();
    }

    private NarutoStyleEffects() {}
}
