package net.quavivel.client.vfx;

/**
 * One particle's trail in a 16-point block of shared coordinate arrays. Point 0 is the head (the
 * newest position); higher indices are older.
 */
public final class NydoTrailHistory {
    private static final int SLOT_POINTS = 16;

    /**
     * Records the particle's new position and returns the new point count. The head always follows
     * the particle. A new point is committed once the head has moved at least minDistance from the
     * newest committed point; a jump farther than breakDistance (a teleport) restarts the trail.
     */
    public static int record(double[] xs, double[] ys, double[] zs, int base, int count, int maxPoints,
                             double x, double y, double z, double minDistance, double breakDistance) {
        // Clamps to 2..16 so the trail never leaves its 16-point block and always has room for the
        // head plus one committed point. For example, maxPoints 40 gives 16 and maxPoints 1 gives
        // 2.
        int limit = Math.max(2, Math.min(SLOT_POINTS, maxPoints));
        // An empty trail, or a jump measured from the head past breakDistance, starts over with
        // the head as the only point.
        if (count <= 0 || distanceSqr(xs, ys, zs, base, x, y, z) > breakDistance * breakDistance) {
            put(xs, ys, zs, base, x, y, z);
            return 1;
        }
        // With two or more points, base + 1 is the newest committed point. A lone head is its own
        // anchor.
        int anchor = count >= 2 ? base + 1 : base;
        if (distanceSqr(xs, ys, zs, anchor, x, y, z) < minDistance * minDistance) {
            // Too close to commit a point: a lone head stays where it started, so the next move is
            // measured from there; otherwise the head follows the particle.
            if (count >= 2) put(xs, ys, zs, base, x, y, z);
            // Also trims a count left above the limit after maxPoints was lowered.
            return Math.min(count, limit);
        }
        int newCount = Math.min(count + 1, limit);
        // Copies from the old end backwards so no point is overwritten before it moves. At the
        // limit the oldest point drops off, and the previous head becomes the newest committed
        // point.
        for (int i = newCount - 1; i >= 1; i--) {
            xs[base + i] = xs[base + i - 1];
            ys[base + i] = ys[base + i - 1];
            zs[base + i] = zs[base + i - 1];
        }
        put(xs, ys, zs, base, x, y, z);
        return newCount;
    }

    private static void put(double[] xs, double[] ys, double[] zs, int index, double x, double y, double z) {
        xs[index] = x;
        ys[index] = y;
        zs[index] = z;
    }

    private static double distanceSqr(double[] xs, double[] ys, double[] zs, int index, double x, double y, double z) {
        double dx = xs[index] - x;
        double dy = ys[index] - y;
        double dz = zs[index] - z;
        return dx * dx + dy * dy + dz * dz;
    }

    private NydoTrailHistory() {
    }
}
