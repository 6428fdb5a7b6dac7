/*
 * Turns a hit profile into hits. A DIRECT profile tests only the primary target. An ARC profile
 * first takes one unit of a static per-tick budget shared by every actor, then scans an inflated
 * box around the actor, sorts what it finds nearest first and passes each candidate that reaches
 * and passes the filter to the callback, up to the profile's target cap. Callers hand a skipped
 * result to retryIfSkipped, which queues the retry on the actor's runtime.
 */
package net.quavivel.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Finds who an action's hit profile reaches and hands each to the hit callback. Arc queries scan the level, so
 * they share a per-tick budget; a query over budget is skipped and can be retried on the actor's next tick.
 */
public final class NYDOAIHitResolver {
    private static final int ARC_QUERIES_PER_TICK = 32;

    private static long budgetTick = Long.MIN_VALUE;
    private static int budgetUsed;

    private NYDOAIHitResolver() {
    }

    public static NYDOAIAreaQueryResult apply(Mob actor, NYDOAIRuntime runtime, @Nullable LivingEntity primary,
            NYDOAIHitProfile profile, Predicate<LivingEntity> filter, Predicate<LivingEntity> onHit) {
        if (profile.shape() == NYDOAIHitProfile.Shape.DIRECT) {
            if (primary == null || !reaches(actor, runtime, primary, profile, null) || !filter.test(primary)) {
                // The found count is 1 whenever a primary exists, even if it was out of reach or
                // filtered out.
                return new NYDOAIAreaQueryResult(false, primary == null ? 0 : 1, 0);
            }
            return new NYDOAIAreaQueryResult(false, 1, onHit.test(primary) ? 1 : 0);
        }
        if (!takeBudget(actor.m_9236_().m_46467_())) {
            return NYDOAIAreaQueryResult.SKIPPED;
        }
        // The arc points at the primary target if there is one, otherwise along the actor's look
        // direction, flattened to the horizontal plane.
        Vec3 facing = primary != null ? primary.m_20182_().m_82546_(actor.m_20182_()) : actor.m_20154_();
        facing = new Vec3(facing.f_82479_, 0.0D, facing.f_82481_);
        // A zero-length facing leaves no axis, so every candidate within range counts as in front.
        Vec3 axis = facing.m_82556_() < 1.0E-8D ? null : facing.m_82541_();
        double reach = profile.range();
        // The box is only a coarse prefilter; reaches() rechecks the exact box gap and vertical
        // gap.
        AABB area = actor.m_20191_().m_82377_(reach, profile.verticalTolerance(), reach);
        List<LivingEntity> candidates = new ArrayList<>(actor.m_9236_().m_6443_(LivingEntity.class, area,
                entity -> entity != actor && entity.m_6084_()));
        // Sorting nearest first makes the target cap keep the closest candidates.
        candidates.sort(Comparator.comparingDouble(entity -> NYDOAICombatGeometry.distanceSqr(actor, entity)));
        int hits = 0;
        int accepted = 0;
        for (LivingEntity candidate : candidates) {
            if (accepted >= profile.maxTargets()) {
                break;
            }
            if (!reaches(actor, runtime, candidate, profile, axis) || !filter.test(candidate)) {
                continue;
            }
            // Accepted counts every candidate that reached and passed the filter, even when onHit
            // returns false, so the cap limits attempts rather than successful hits.
            accepted++;
            if (onHit.test(candidate)) {
                hits++;
            }
        }
        // The found count is every living entity in the search box, not only those that reached.
        return new NYDOAIAreaQueryResult(false, candidates.size(), hits);
    }

    /** A skipped query runs again, through the supplier, at the start of the actor's next tick. */
    public static void retryIfSkipped(Mob actor, NYDOAIRuntime runtime, NYDOAIAreaQueryResult result,
            Supplier<NYDOAIAreaQueryResult> retry) {
        if (result.skipped()) {
            runtime.deferQuery(retry::get);
        }
    }

    private static boolean reaches(Mob actor, NYDOAIRuntime runtime, LivingEntity candidate,
            NYDOAIHitProfile profile, @Nullable Vec3 axis) {
        // Both tests use gaps between boxes: with range 3 the squared gap must be at most 9, so
        // touching boxes always pass.
        if (NYDOAICombatGeometry.distanceSqr(actor, candidate) > profile.range() * profile.range()
                || NYDOAICombatGeometry.verticalGap(actor.m_20191_(), candidate.m_20191_())
                        > profile.verticalTolerance()) {
            return false;
        }
        if (axis != null && profile.arcDegrees() < 360.0D) {
            Vec3 to = candidate.m_20182_().m_82546_(actor.m_20182_());
            to = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
            // Someone standing inside the actor counts as in front.
            if (to.m_82556_() > 1.0E-4D
                    && to.m_82541_().m_82526_(axis) < Math.cos(Math.toRadians(profile.arcDegrees() / 2.0D))) {
                return false;
            }
        }
        return !profile.requiresLineOfSight()
                || runtime.hasLineOfSight(actor, candidate, () -> actor.m_142582_(candidate));
    }

    /**
     * Synchronized because the counter is static and shared; the first call with a new game time
     * resets it, and once 32 queries are taken the rest in that tick return false.
     */
    private static synchronized boolean takeBudget(long gameTime) {
        if (gameTime != budgetTick) {
            budgetTick = gameTime;
            budgetUsed = 0;
        }
        if (budgetUsed >= ARC_QUERIES_PER_TICK) {
            return false;
        }
        budgetUsed++;
        return true;
    }
}
