package net.quavivel.combat.lockon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.target.CombatTargeting;

/**
 * Server-side lock-on: acquires a target in front of the player, cycles between candidates, keeps
 * the lock while the target stays alive and near, and drops it after it has been out of range for
 * a short grace period.
 */
public final class LockOnManager {
    /**
     * Acquisition looks 16 blocks ahead within 90 degrees. Cycling widens the view to 170 degrees
     * so targets off to the side can be reached.
     */
    private static final double ACQUIRE_RANGE = 16.0;
    private static final double ACQUIRE_WIDTH_DEGREES = 90.0;
    private static final double CYCLE_WIDTH_DEGREES = 170.0;
    private static final double VERTICAL_RANGE = 6.0;
    /**
     * Keep range is larger than acquire range, so a locked target can back off past 16 blocks
     * without starting the grace countdown.
     */
    private static final double KEEP_RANGE = 24.0;
    private static final long LOST_GRACE_TICKS = 20L;

    public static void tick(ServerPlayer player, NYCombatState state) {
        // Without a lock there is nothing to check, and no sync is sent.
        if (!state.hasLockOnTarget()) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        LivingEntity target = liveTarget(player, state.getLockOnTargetId());
        // Leaving combat mode, or a target that is dead, removed or gone, ends the lock at once
        // with no grace period.
        if (!state.isEnabled() || target == null) {
            clear(player, state, true);
            return;
        }
        // Squared distance against 24 squared. Any tick inside range restarts the grace timer.
        if (player.m_20280_(target) <= KEEP_RANGE * KEEP_RANGE) {
            state.markLockOnValid(now);
        } else if (now - state.getLockOnLastValidTick() > LOST_GRACE_TICKS) {
            clear(player, state, true);
        }
    }

    /** Drops the lock; with sync the owner is told at once. */
    public static void clear(ServerPlayer player, NYCombatState state, boolean sync) {
        // -1 means no target, the same value the sync message carries. The current tick is stored
        // along with it.
        state.setLockOnTargetId(-1, player.m_9236_().m_46467_());
        if (sync) {
            NYCombatManager.syncLockOn(player);
        }
    }

    /**
     * A lock request from the client: clear, cycle (direction -1/+1 while locked), lock the
     * requested entity if it is a valid candidate, or else the best candidate in view.
     */
    public static void request(ServerPlayer player, int targetId, boolean clear, int direction) {
        NYCombatState state = NYCombatManager.getState(player);
        // A clear request, or any request outside combat mode, unlocks and tells the client.
        if (clear || !state.isEnabled()) {
            clear(player, state, true);
            return;
        }
        LivingEntity chosen;
        // Cycling needs an existing lock. Without one, the direction is ignored and a fresh target
        // is acquired.
        if (direction != 0 && state.hasLockOnTarget()) {
            chosen = cycle(player, state.getLockOnTargetId(), direction);
        } else {
            // The client's pick is used only if it passes the same acquire checks. Otherwise the
            // first candidate returned is used.
            LivingEntity requested = targetId >= 0 ? liveTarget(player, targetId) : null;
            chosen = requested != null && CombatTargeting.isLockCandidate(player, requested, ACQUIRE_RANGE, ACQUIRE_WIDTH_DEGREES, VERTICAL_RANGE)
                    ? requested
                    : CombatTargeting.acquireLockCandidates(player, ACQUIRE_RANGE, ACQUIRE_WIDTH_DEGREES, VERTICAL_RANGE).stream().findFirst().orElse(null);
        }
        // No valid target: any old lock is dropped rather than kept.
        if (chosen == null) {
            clear(player, state, true);
            return;
        }
        // Stores the new id with the current tick, so the range grace starts fresh.
        state.setLockOnTargetId(chosen.m_19879_(), player.m_9236_().m_46467_());
        NYCombatManager.syncLockOn(player);
    }

    /** The next candidate to the side given by direction, ordered by signed angle from the facing. */
    private static LivingEntity cycle(ServerPlayer player, int currentId, int direction) {
        List<LivingEntity> candidates = new ArrayList<>(CombatTargeting.acquireLockCandidates(player, ACQUIRE_RANGE, CYCLE_WIDTH_DEGREES, VERTICAL_RANGE));
        // With nothing in view, the current target is kept while it lives. A null result then
        // clears the lock in request.
        if (candidates.isEmpty()) {
            return liveTarget(player, currentId);
        }
        Vec3 look = player.m_20154_();
        // Ascending signed angle from the facing, so list neighbours are angular neighbours. +1
        // moves toward larger angles.
        candidates.sort(Comparator.comparingDouble(target -> signedAngle(look, target.m_20182_().m_82546_(player.m_20182_()))));
        int index = -1;
        for (int i = 0; i < candidates.size(); i++) {
            if (candidates.get(i).m_19879_() == currentId) {
                index = i;
            }
        }
        // If the current target lies outside the cycle view, start again at the smallest angle.
        if (index < 0) {
            return candidates.get(0);
        }
        // floorMod wraps both ways: index 0 with direction -1 in a list of 3 gives 2. Only the
        // sign of direction counts.
        return candidates.get(Math.floorMod(index + Integer.signum(direction), candidates.size()));
    }

    private static double signedAngle(Vec3 look, Vec3 toTarget) {
        // Cross and dot on two components. atan2 turns them into -pi..pi, and 0 means straight
        // ahead.
        double cross = look.f_82479_ * toTarget.f_82481_ - look.f_82481_ * toTarget.f_82479_;
        double dot = look.f_82479_ * toTarget.f_82479_ + look.f_82481_ * toTarget.f_82481_;
        return Math.atan2(cross, dot);
    }

    private static LivingEntity liveTarget(ServerPlayer player, int id) {
        Entity entity = player.m_9236_().m_6815_(id);
        // Excludes the player itself and dead or removed entities. Anything else yields null.
        return entity instanceof LivingEntity living && entity != player && living.m_6084_() && !living.m_213877_() ? living : null;
    }

    private LockOnManager() {
    }
}
