package net.quavivel.ai;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** Distances between bounding boxes, so reach does not depend on body size. */
public final class NYDOAICombatGeometry {
    private NYDOAICombatGeometry() {
    }

    public static double distanceSqr(Entity first, Entity second) {
        return distanceSqr(first.m_20191_(), second.m_20191_());
    }

    /** Squared gap between two boxes; 0 when they touch or overlap. */
    public static double distanceSqr(AABB first, AABB second) {
        double dx = gap(first.f_82288_, first.f_82291_, second.f_82288_, second.f_82291_);
        double dy = gap(first.f_82289_, first.f_82292_, second.f_82289_, second.f_82292_);
        double dz = gap(first.f_82290_, first.f_82293_, second.f_82290_, second.f_82293_);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Not squared, so it compares directly with a hit profile's verticalTolerance.
     */
    public static double verticalGap(AABB first, AABB second) {
        return gap(first.f_82289_, first.f_82292_, second.f_82289_, second.f_82292_);
    }

    /**
     * Positive only when the intervals are apart. Example: 0..1 and 3..4 give 2, while overlapping
     * 0..2 and 1..3 give 0.
     */
    private static double gap(double minA, double maxA, double minB, double maxB) {
        return Math.max(0.0D, Math.max(minB - maxA, minA - maxB));
    }
}
