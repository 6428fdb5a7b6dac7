/*
 * Tracks one in-flight attack: its start tick, style id, the targets it has already struck and the
 * horizontal direction it commits to. Timing queries compare game time against the attack's
 * startup, active and total phase lengths. consumeMovement and claimImpactFeedback are one-shot
 * latches, and claimTrailTick allows one call per game tick, so a caller that runs every tick can
 * fire movement, impact feedback and trails without repeating them. The direction can still change
 * until a call to updateAttackDirection passes lock as true.
 */
package net.quavivel.combat.attack;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public final class ActiveCombatAttack {
	private final CombatAttack attack;
	private final String styleId;
	private final long startTick;
	/**
	 * Ids of targets already struck; canHit uses this set both to refuse repeats and to enforce
	 * the target cap.
	 */
	private final Set<UUID> hitTargets = new HashSet<>();
	private Vec3 attackDirection;
	private boolean directionLocked;
	/**
	 * Long.MIN_VALUE lets the first claimTrailTick call succeed.
	 */
	private long lastTrailTick = Long.MIN_VALUE;
	private boolean movementApplied;
	private boolean impactFeedbackPlayed;

	public ActiveCombatAttack(CombatAttack attack, long startTick) {
		this(attack, startTick, Vec3.f_82478_, "basic_taijutsu");
	}

	public ActiveCombatAttack(CombatAttack attack, long startTick, Vec3 attackDirection) {
		this(attack, startTick, attackDirection, "basic_taijutsu");
	}

	public ActiveCombatAttack(CombatAttack attack, long startTick, Vec3 attackDirection, String styleId) {
		this.attack = attack;
		this.startTick = startTick;
		this.attackDirection = horizontal(attackDirection);
		// A null or blank style id falls back to basic_taijutsu, the same default the shorter
		// constructors pass.
		this.styleId = styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
	}

	public CombatAttack attack() { return this.attack; }

	public String styleId() { return this.styleId; }

	public long startTick() { return this.startTick; }

	public boolean isActive(long gameTime) {
		long elapsed = gameTime - this.startTick;
		// Half-open window: with startup 3 and active 2, elapsed ticks 3 and 4 are active and tick
		// 5 is not.
		return elapsed >= this.attack.startupTicks() && elapsed < this.attack.startupTicks() + this.attack.activeTicks();
	}

	public boolean isExpired(long gameTime) {
		return gameTime - this.startTick >= this.attack.totalActionTicks();
	}

	public long elapsed(long gameTime) {
		return Math.max(0L, gameTime - this.startTick);
	}

	public boolean canCancelIntoNext(long gameTime) {
		return this.attack.canCancelIntoNext(this.elapsed(gameTime));
	}

	public boolean shouldApplyMovement(long gameTime) {
		// Movement may start one tick before startup ends, and never before the start tick; a
		// startup of 0 or 1 gives a threshold of 0.
		return gameTime - this.startTick >= Math.max(0, this.attack.startupTicks() - 1);
	}

	public boolean canHit(UUID target) {
		// A maxTargets of zero or less still allows one target.
		return this.hitTargets.size() < Math.max(1, this.attack.maxTargets()) && !this.hitTargets.contains(target);
	}

	public void markHit(UUID target) { this.hitTargets.add(target); }

	public boolean hasAnyHit() { return !this.hitTargets.isEmpty(); }

	public boolean hasRemainingTargets() {
		return this.hitTargets.size() < Math.max(1, this.attack.maxTargets());
	}

	public boolean consumeMovement() {
		if (this.movementApplied) return false;
		this.movementApplied = true;
		return true;
	}

	public boolean claimImpactFeedback() {
		if (this.impactFeedbackPlayed) return false;
		this.impactFeedbackPlayed = true;
		return true;
	}

	public void updateAttackDirection(Vec3 direction, boolean lock) {
		if (this.directionLocked) return;
		Vec3 normalized = horizontal(direction);
		// A degenerate direction keeps the previous one, but the lock flag is still applied.
		if (normalized.m_82556_() > 0.0001d) this.attackDirection = normalized;
		this.directionLocked = lock;
	}

	public Vec3 attackDirection(Vec3 fallback) {
		return this.attackDirection.m_82556_() < 0.0001d ? horizontal(fallback) : this.attackDirection;
	}

	public boolean claimTrailTick(long gameTime) {
		if (this.lastTrailTick == gameTime) return false;
		this.lastTrailTick = gameTime;
		return true;
	}

	private static Vec3 horizontal(Vec3 vector) {
		// Null gives f_82478_; otherwise the vertical component is zeroed and the result passed
		// through m_82541_, or f_82478_ if its m_82556_ is under 0.0001.
		if (vector == null) return Vec3.f_82478_;
		Vec3 flat = new Vec3(vector.f_82479_, 0.0d, vector.f_82481_);
		return flat.m_82556_() < 0.0001d ? Vec3.f_82478_ : flat.m_82541_();
	}
}
