/*
 * Picks the actor's target: first a recent attacker that is alive, in reach and accepted by
 * reactiveFilter, else the nearest living entity in reach that proactiveFilter accepts; both
 * passes measure reach with inReach.
 */
package net.quavivel.ai;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/** Target acquisition: whoever recently hurt the actor first, else the nearest entity it may attack unprovoked. */
public final class NYDOAITargeting {
    private NYDOAITargeting() {
    }

    @Nullable
    public static LivingEntity acquire(Mob actor, NYDOAIRuntime runtime, double range, double verticalRange,
            Predicate<LivingEntity> reactiveFilter, Predicate<LivingEntity> proactiveFilter) {
        LivingEntity threat = runtime.recentThreat(actor);
        // The runtime's remembered threat wins over m_21188_, which is asked only when the runtime
        // has none.
        if (threat == null) {
            threat = actor.m_21188_();
        }
        if (threat != null && threat.m_6084_() && inReach(actor, threat, range, verticalRange)
                && reactiveFilter.test(threat)) {
            return threat;
        }
        // The box query is only a coarse pre-filter; inReach still applies the exact
        // squared-distance and vertical-gap test.
        AABB area = actor.m_20191_().m_82377_(range, verticalRange, range);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : actor.m_9236_().m_6443_(LivingEntity.class, area,
                entity -> entity != actor && entity.m_6084_())) {
            double distance = NYDOAICombatGeometry.distanceSqr(actor, candidate);
            // Strict < keeps the first candidate on a tie; e.g. squared distances 9 then 4, both
            // in reach, leave the one at 4.
            if (distance < bestDistance && inReach(actor, candidate, range, verticalRange)
                    && proactiveFilter.test(candidate)) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static boolean inReach(Mob actor, LivingEntity candidate, double range, double verticalRange) {
        return NYDOAICombatGeometry.distanceSqr(actor, candidate) <= range * range
                && NYDOAICombatGeometry.verticalGap(actor.m_20191_(), candidate.m_20191_()) <= verticalRange;
    }
}
