package net.quavivel.ai;

import net.minecraft.world.phys.Vec3;

/** Sanitises host-supplied tuning values. */
public final class NYDOAIConfigBounds {
    private NYDOAIConfigBounds() {
    }

    /** A positive finite value capped at max; anything else gives the fallback. */
    public static double boundedPositive(double value, double fallback, double max) {
        // NaN, infinities, zero and negatives give the fallback, and the fallback itself is not
        // capped.
        if (!Double.isFinite(value) || value <= 0.0D) {
            return fallback;
        }
        return Math.min(value, max);
    }

    public static boolean withinRadius(Vec3 center, Vec3 position, double radius) {
        // Compares squared distances, and the radius is inclusive.
        return center.m_82557_(position) <= radius * radius;
    }

    /** A ratio clamped to 0..1; a non-finite value gives the fallback. */
    public static double ratio(double value, double fallback) {
        if (!Double.isFinite(value)) {
            return fallback;
        }
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
