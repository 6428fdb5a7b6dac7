/*
 * Turns a timed guard into a parry when the incoming CombatAttack is still the attacker's live
 * move. tryParry runs every rejecting check before changing anything. It then staggers the
 * attacker (a player's combat state, or a ninja AI host's runtime and action), charges the
 * defender, pushes the attacker back, plays feedback and syncs state. Any attacker that is neither
 * a ServerPlayer nor a Mob that is also an NYDONinjaAIHost returns false.
 */
package net.quavivel.combat.guard;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.quavivel.ai.NYDOAIActionCancelReason;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionPhase;
import net.quavivel.ai.NYDOAIGlobalBrains;
import net.quavivel.ai.NYDOAITaijutsuAction;
import net.quavivel.ai.NYDOAITaijutsuCatalog;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.init.ModParticleTypes;

public final class CombatParryManager {
    /**
     * One length in ticks shared by the attacker's stagger, the mob's effect and the player's
     * stagger animation.
     */
    private static final int STAGGER_TICKS = 40;

    /**
     * A false result leaves both sides untouched, so GuardManager goes on to normal guarding.
     */
    public static boolean tryParry(ServerPlayer defender, LivingEntity attacker, CombatAttack attack, NYCombatState defenderState, long gameTime) {
        if (defender == null || attacker == null || defender == attacker || attack == null || !attack.blockable() || !defender.m_6084_() || !attacker.m_6084_()) {
            return false;
        }
        // 42.25 is 6.5 squared; an attacker whose m_20280_ value to the defender exceeds it cannot
        // be parried.
        if (attacker.m_20280_(defender) > 42.25D) {
            return false;
        }

        NYCombatState attackerState = null;
        if (attacker instanceof ServerPlayer attackerPlayer) {
            attackerState = NYCombatManager.getState(attackerPlayer);
            ActiveCombatAttack active = attackerState.getActiveAttack();
            // The active attack must be this same CombatAttack instance, compared by reference,
            // and still active at gameTime.
            if (active == null || active.attack() != attack || !active.isActive(gameTime)) {
                return false;
            }
            attackerState.parryStagger(gameTime, STAGGER_TICKS);
        } else if (attacker instanceof Mob mob && attacker instanceof NYDONinjaAIHost host) {
            NYDOAIActionInstance action = host.nydoAIRuntime().actions().current();
            // No current action or no catalog entry for its sourceId gives null and fails the
            // check below, as does any phase other than ACTIVE.
            NYDOAITaijutsuAction meta = action == null ? null : NYDOAITaijutsuCatalog.resolve(action.sourceId());
            if (meta == null || meta.attack() != attack || host.nydoAIRuntime().actions().phase() != NYDOAIActionPhase.ACTIVE) {
                return false;
            }
            host.nydoAIRuntime().stagger(gameTime, STAGGER_TICKS);
            // After cancelling with reason PARRIED, m_26573_ is called on m_21573_ and an f_19597_
            // effect lasting STAGGER_TICKS at amplifier 2 is added.
            host.nydoAIRuntime().actions().cancel(mob, NYDOAIGlobalBrains.ninja(), NYDOAIActionCancelReason.PARRIED);
            mob.m_21573_().m_26573_();
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, STAGGER_TICKS, 2, false, false, true));
        } else {
            return false;
        }

        // Integer half of guardDamage, at least 6, goes to the defender's meter: guardDamage 20
        // gives 10, guardDamage 9 gives 4 and so 6.
        defenderState.startActionCooldown(gameTime, 8);
        defenderState.setGuardMeter(defenderState.getGuardMeter() + Math.max(6, attack.guardDamage() / 2));
        // The direction runs from defender to attacker, so the 0.18 scale pushes the attacker
        // away; the middle argument keeps the current f_82480_ unless it is below 0.04.
        Vec3 pushDirection = horizontal(attacker.m_20182_().m_82546_(defender.m_20182_()));
        Vec3 motion = attacker.m_20184_();
        attacker.m_20334_(pushDirection.f_82479_ * 0.18D, Math.max(motion.f_82480_, 0.04D), pushDirection.f_82481_ * 0.18D);
        attacker.f_19812_ = true;
        attacker.f_19864_ = true;

        if (attacker instanceof ServerPlayer attackerPlayer) {
            PlayerAnimationCombatBridge.play(attackerPlayer, "combat/nydo/core/parry_stagger", STAGGER_TICKS, attack.heavy() ? 0.84F : 0.96F);
        }
        spawnFeedback(defender, attacker, attack);
        if (attacker instanceof ServerPlayer attackerPlayer && attackerState != null) {
            NYCombatManager.syncState(attackerPlayer);
            NYCombatManager.syncVisualState(attackerPlayer);
        }
        NYCombatManager.syncState(defender);
        NYCombatManager.syncVisualState(defender);
        return true;
    }

    /**
     * Sounds and particles share a point 0.72 ahead of the defender's flattened facing; heavy
     * attacks use lower pitches and 8 and 5 particles instead of 6 and 3.
     */
    private static void spawnFeedback(ServerPlayer defender, LivingEntity attacker, CombatAttack attack) {
        Vec3 look = horizontal(defender.m_20154_());
        double x = defender.m_20185_() + look.f_82479_ * 0.72D;
        double y = defender.m_20186_() + defender.m_20206_() * 0.62D;
        double z = defender.m_20189_() + look.f_82481_ * 0.72D;
        defender.m_9236_().m_6263_(null, x, y, z, SoundEvents.f_12346_, SoundSource.PLAYERS, 0.88F, attack.heavy() ? 0.72F : 1.18F);
        defender.m_9236_().m_6263_(null, x, y, z, SoundEvents.f_12313_, SoundSource.PLAYERS, 0.78F, attack.heavy() ? 0.82F : 1.28F);
        if (defender.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_PARRY.get(), x, y, z, attack.heavy() ? 8 : 6, 0.16D, 0.18D, 0.16D, 0.035D);
            level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(), x, y, z, attack.heavy() ? 5 : 3, 0.10D, 0.08D, 0.10D, 0.018D);
            // fromAttacker points from defender to attacker, so subtracting 0.35 of it sets the
            // guard particles on the attacker's side facing the defender.
            Vec3 fromAttacker = horizontal(attacker.m_20182_().m_82546_(defender.m_20182_()));
            level.m_8767_(ModParticleTypes.NYCOMBAT_GUARD.get(), attacker.m_20185_() - fromAttacker.f_82479_ * 0.35D, attacker.m_20186_() + attacker.m_20206_() * 0.55D, attacker.m_20189_() - fromAttacker.f_82481_ * 0.35D, 3, 0.10D, 0.12D, 0.10D, 0.018D);
        }
    }

    /**
     * A result whose m_82556_ is under 0.0001, as with two entities on one horizontal spot,
     * returns Vec3.f_82478_ instead of passing through m_82541_.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 out = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return out.m_82556_() < 0.0001D ? Vec3.f_82478_ : out.m_82541_();
    }

    private CombatParryManager() {
    }
}
