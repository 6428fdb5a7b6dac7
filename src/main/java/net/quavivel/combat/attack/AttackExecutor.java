/*
 * Runs a player's attack on the server from start to finish. begin checks the combat state and
 * player status, starts the cooldown, takes an aim-assisted direction, stores an
 * ActiveCombatAttack on the state, plays the animation and advances the combo. tick, called while
 * that attack is stored, clears it on expiry, on combat being disabled or on m_6084_ failing.
 * Otherwise it applies damping and a single dash impulse, and during the active window it resolves
 * targets and applies damage, guard handling, knockback, stun and feedback to each target not yet
 * hit until the cap is reached.
 */
package net.quavivel.combat.attack;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.aim.NYCombatAimAssist;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.guard.GuardManager;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.progression.CombatStyleTuningRegistry;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.CombatStyleHitEffects;
import net.quavivel.combat.target.CombatTargeting;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.system.sage.SageModeCombatRules;

public final class AttackExecutor {
	public static AttackResult begin(ServerPlayer player, NYCombatState state, CombatStyle style, CombatAttack attack) {
		long now = player.m_9236_().m_46467_();
		if (!canBegin(player, state, now)) return AttackResult.FAILED;
		// Starting an attack drops guard, and the cooldown begins on the same tick as the attack.
		state.setGuarding(false);
		state.startActionCooldown(now, attack.cooldownTicks());
		Vec3 initialDirection = NYCombatAimAssist.assistedLook(player, state, attack);
		// With a lock-on target, the server yaw turns toward the assisted direction by at most 26
		// degrees when the attack starts.
		if (state.hasLockOnTarget()) alignServerFacing(player, initialDirection, 26.0f);
		state.setActiveAttack(new ActiveCombatAttack(attack, now, initialDirection, style == null ? "basic_taijutsu" : style.id()));
		PlayerAnimationCombatBridge.play(player, attack.animation(), attack.totalActionTicks(), attack.animationSpeed());
		CombatFeedback.attackStart(player, attack);
		state.advanceCombo(attack.comboSize(), now, attack.comboWindowTicks());
		return new AttackResult(true, 0);
	}

	public static void tick(ServerPlayer player, NYCombatState state) {
		ActiveCombatAttack active = state.getActiveAttack();
		if (active == null) return;
		long now = player.m_9236_().m_46467_();
		if (active.isExpired(now) || !state.isEnabled() || !player.m_6084_()) {
			// If combat is still enabled and m_6084_ holds, the attack can only have reached this
			// branch by expiring; a whiff plays only when that attack landed no hit and got past
			// its startup.
			if (state.isEnabled() && player.m_6084_() && !active.hasAnyHit() && active.elapsed(now) >= active.attack().startupTicks()) {
				CombatFeedback.whiff(player, active.attack());
			}
			state.setActiveAttack(null);
			return;
		}

		CombatAttack attack = active.attack();
		CombatMotionProfile motionProfile = CombatMotionProfiles.resolve(attack);
		// Direction commitment runs before the lunge, so a profile that locks at contact supplies
		// the lunge with its committed direction.
		updateCommittedDirection(player, state, active, attack, motionProfile, now);
		applyMotionWeight(player, active, attack, motionProfile, now);
		// consumeMovement fires the dash once per attack, no earlier than one tick before startup
		// ends.
		if (attack.dashImpulse() > 0.0d && active.shouldApplyMovement(now) && active.consumeMovement()) {
			Vec3 look = trackedLungeDirection(player, state, active, attack, motionProfile);
			// The vertical part is 0.035 when m_20096_ is true and 0 otherwise.
			Vec3 impulse = new Vec3(look.f_82479_ * attack.dashImpulse(), player.m_20096_() ? 0.035d : 0.0d, look.f_82481_ * attack.dashImpulse());
			// The impulse is applied only if the box shifted by 55% of the impulse passes the
			// m_45756_ check.
			if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(impulse.m_82490_(0.55d)))) {
				Vec3 current = player.m_20184_();
				// Math.max keeps any larger existing vertical velocity.
				player.m_20334_(impulse.f_82479_, Math.max(current.f_82480_, impulse.f_82480_), impulse.f_82481_);
				player.f_19812_ = true;
				player.f_19864_ = true;
			}
		}
		// Hit resolution needs the active window and room under the target cap; damping and the
		// lunge above still run outside it.
		if (!active.isActive(now) || !active.hasRemainingTargets()) return;
		// claimTrailTick limits the trail to one per game tick.
		if (motionProfile.bladeTrail() && active.claimTrailTick(now)) CombatFeedback.weaponTrail(player, active, active.attackDirection(player.m_20154_()), now);
		List<LivingEntity> targets = CombatTargeting.resolveAttackTargets(player, state, attack);
		for (LivingEntity target : targets) {
			if (!active.canHit(target.m_20148_())) continue;
			CombatHitScaling scaling = CombatPressureTracker.scaleHit(player, target, attack);
			GuardManager.markIncomingCombatHit(target, player, attack);
			// Lowers the target's f_19802_ to the style's targetIFrameTicks, never raising it,
			// before damage is dealt.
			target.f_19802_ = Math.min(target.f_19802_, CombatStyleTuningRegistry.get(active.styleId()).targetIFrameTicks());
			boolean hurt = SageModeCombatRules.hurtCombatTarget(player, target, active.styleId(), attack, attack.damage() * scaling.damageMultiplier());
			GuardResult guard = GuardManager.consumeRecentResult(target);
			// The target is marked even when hurt is false, so a failed hit still uses up that
			// target and a cap slot.
			active.markHit(target.m_20148_());
			// A parry staggers the attacker and ends this attack: no impact and no further targets.
			if (state.getActiveAttack() != active) break;
			if (hurt) {
				EntityKageBunshin.onOwnerCombatHit(player, target);
				applyImpact(player, target, attack, guard, scaling);
				NYCombatProgression.awardHit(player, attack, target, guard);
				CombatStyleHitEffects.apply(player, state, attack, target, guard);
				// A clean block (blocked but not broken) still gets knockback, progression and
				// style effects, but no impact feedback or hit reaction.
				boolean cleanBlock = guard.blocked() && !guard.broken();
				if (!cleanBlock) {
					// claimImpactFeedback returns true only for the first target in this attack
					// that reaches this call.
					CombatFeedback.impact(player, target, attack, guard, active.claimImpactFeedback(), active.attackDirection(player.m_20154_()));
					playHitReaction(target, attack);
				}
			}
			if (!active.hasRemainingTargets()) break;
		}
	}

	private static Vec3 trackedLungeDirection(ServerPlayer player, NYCombatState state, ActiveCombatAttack active, CombatAttack attack, CombatMotionProfile motionProfile) {
		// Contact-locking profiles lunge along the stored direction, which falls back to m_20154_
		// when it is degenerate.
		if (motionProfile.lockDirectionAtContact()) return active.attackDirection(player.m_20154_());
		Vec3 look = NYCombatAimAssist.assistedLook(player, state, attack);
		// A tracking strength of zero or a degenerate assisted look falls back to the flattened
		// m_20154_.
		return look.m_82556_() < 0.0001d || attack.trackingStrength() <= 0.0d ? horizontal(player.m_20154_()) : look;
	}

	private static void updateCommittedDirection(ServerPlayer player, NYCombatState state, ActiveCombatAttack active, CombatAttack attack, CombatMotionProfile profile, long gameTime) {
		if (!profile.lockDirectionAtContact()) return;
		long elapsed = active.elapsed(gameTime);
		Vec3 intended = NYCombatAimAssist.assistedLook(player, state, attack);
		// Before startup ends, lock-on turns the server yaw toward the intended direction by up to
		// 30 degrees per tick for heavy attacks and 22 otherwise; the direction locks on the first
		// tick at or after startup.
		if (state.hasLockOnTarget() && elapsed < attack.startupTicks()) alignServerFacing(player, intended, attack.heavy() ? 30.0f : 22.0f);
		active.updateAttackDirection(intended, elapsed >= attack.startupTicks());
	}

	private static void alignServerFacing(ServerPlayer player, Vec3 direction, float maxStepDegrees) {
		Vec3 flat = horizontal(direction);
		if (flat.m_82556_() < 0.0001d) return;
		// Converts atan2 of the third and first components to degrees and subtracts 90; for
		// example, the flat vector (0, 0, 1) gives 90 - 90 = 0.
		float wantedYaw = (float) (Math.atan2(flat.f_82481_, flat.f_82479_) * 180.0d / Math.PI) - 90.0f;
		// The yaw difference is clamped to plus or minus maxStepDegrees, so a large turn takes
		// several calls.
		float step = Mth.m_14036_(Mth.m_14177_(wantedYaw - player.m_146908_()), -maxStepDegrees, maxStepDegrees);
		// Steps under 0.02 degrees are skipped.
		if (Math.abs(step) < 0.02f) return;
		float yaw = player.m_146908_() + step;
		player.m_146922_(yaw);
		player.m_5616_(yaw);
		player.m_5618_(Mth.m_14189_(0.55f, player.f_20883_, yaw));
	}

	private static void applyMotionWeight(ServerPlayer player, ActiveCombatAttack active, CombatAttack attack, CombatMotionProfile profile, long gameTime) {
		float damping = profile.damping(attack, active.elapsed(gameTime));
		// Damping of 0.999 or more, or m_20096_ being false, leaves velocity untouched; otherwise
		// horizontal velocity is scaled and vertical velocity is kept.
		if (damping >= 0.999f || !player.m_20096_()) return;
		Vec3 movement = player.m_20184_();
		player.m_20334_(movement.f_82479_ * damping, movement.f_82480_, movement.f_82481_ * damping);
		player.f_19812_ = true;
		player.f_19864_ = true;
	}

	private static boolean canBegin(ServerPlayer player, NYCombatState state, long now) {
		// Every condition must hold: combat enabled, with no cooldown, guard break, parry stagger,
		// dash lock or running attack, plus the player status checks.
		return state.isEnabled()
			&& !state.isCoolingDown(now)
			&& !state.isGuardBroken(now)
			&& !state.isParryStaggered(now)
			&& !state.isDashLocked(now)
			&& !state.hasActiveAttack(now)
			&& player.m_6084_()
			&& !player.m_5833_()
			&& !player.m_20159_()
			&& !player.m_21255_()
			&& !player.m_150110_().f_35935_
			&& !player.m_6117_();
	}

	private static void applyImpact(ServerPlayer player, LivingEntity target, CombatAttack attack, GuardResult guard, CombatHitScaling scaling) {
		boolean cleanBlock = guard.blocked() && !guard.broken();
		Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
		// When attacker and target share a horizontal position, knockback follows the attacker's
		// m_20154_.
		if (dir.m_82556_() < 0.0001d) dir = horizontal(player.m_20154_());
		// Clean blocks use the guard's knockback multiplier and a fixed 0.02 vertical push; other
		// hits use full horizontal and the attack's vertical knockback, and every case is scaled
		// by the hit scaling.
		double knockbackScale = (cleanBlock ? guard.knockbackMultiplier() : 1.0d) * scaling.knockbackMultiplier();
		target.m_5997_(dir.f_82479_ * attack.knockback() * knockbackScale, cleanBlock ? 0.02d : attack.verticalKnockback() * scaling.knockbackMultiplier(), dir.f_82481_ * attack.knockback() * knockbackScale);
		target.f_19864_ = true;
		if (cleanBlock || attack.stunTicks() <= 0) return;
		// For example, stunTicks 10 with stunMultiplier 0.5 gives 5 ticks; a result that rounds to
		// zero skips the effect.
		int stunTicks = Math.round(attack.stunTicks() * scaling.stunMultiplier());
		if (stunTicks <= 0) return;
		// Amplifier 1 applies only to heavy attacks whose stun multiplier exceeds 0.55; all others
		// get 0.
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, stunTicks, attack.heavy() && scaling.stunMultiplier() > 0.55f ? 1 : 0, false, false, true));
	}

	private static void playHitReaction(LivingEntity target, CombatAttack attack) {
		if (!(target instanceof ServerPlayer targetPlayer)) return;
		// Uses the right-side reaction when the animation contains right or the id ends with _1,
		// and the left one otherwise; non-player targets get no reaction.
		String animation = attack.animation().contains("right") || attack.id().endsWith("_1")
			? "combat/nydo/core/hit_react_right"
			: "combat/nydo/core/hit_react_left";
		PlayerAnimationCombatBridge.play(targetPlayer, animation, 7, 1.18f);
	}


	/**
	 * Unlike the helper in ActiveCombatAttack, this one does not handle null.
	 */
	private static Vec3 horizontal(Vec3 vector) {
		Vec3 flat = new Vec3(vector.f_82479_, 0.0d, vector.f_82481_);
		return flat.m_82556_() < 0.0001d ? Vec3.f_82478_ : flat.m_82541_();
	}

	private AttackExecutor() {
	}
}
