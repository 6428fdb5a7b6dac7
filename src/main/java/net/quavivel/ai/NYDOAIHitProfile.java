/*
 * Describes the region an action's hit covers, read by the hit resolver. Instances are built only
 * through the Builder, whose setters clamp each value, so a profile never holds a negative range
 * or tolerance, an arc outside 0..360 degrees or a target cap below one. Values left unset keep
 * the Builder's defaults.
 */
package net.quavivel.ai;

/** The shape an action's hit covers: one direct target or an arc in front of the actor. */
public final class NYDOAIHitProfile {
    public enum Shape {
        ARC,
        DIRECT
    }

    private final Shape shape;
    private final double range;
    private final double arcDegrees;
    private final double verticalTolerance;
    /**
     * Only obeyed by the hit resolver; for a DIRECT profile the check runs on the single primary
     * target.
     */
    private final boolean requiresLineOfSight;
    private final int maxTargets;

    private NYDOAIHitProfile(Builder builder) {
        this.shape = builder.shape;
        this.range = builder.range;
        this.arcDegrees = builder.arcDegrees;
        this.verticalTolerance = builder.verticalTolerance;
        this.requiresLineOfSight = builder.requiresLineOfSight;
        this.maxTargets = builder.maxTargets;
    }

    public static Builder builder(Shape shape) {
        return new Builder(shape);
    }

    public Shape shape() {
        return shape;
    }

    public double range() {
        return range;
    }

    public double arcDegrees() {
        return arcDegrees;
    }

    public double verticalTolerance() {
        return verticalTolerance;
    }

    public boolean requiresLineOfSight() {
        return requiresLineOfSight;
    }

    public int maxTargets() {
        return maxTargets;
    }

    public static final class Builder {
        private final Shape shape;
        /**
         * Defaults: a 3-block reach, a 90-degree arc, a 2-block vertical gap, no sight check and
         * one target.
         */
        private double range = 3.0D;
        private double arcDegrees = 90.0D;
        private double verticalTolerance = 2.0D;
        private boolean requiresLineOfSight;
        private int maxTargets = 1;

        private Builder(Shape shape) {
            this.shape = shape;
        }

        public Builder range(double range) {
            this.range = Math.max(0.0D, range);
            return this;
        }

        public Builder arcDegrees(double degrees) {
            // 360 or more means the full circle, and the resolver then skips the angle test
            // entirely.
            this.arcDegrees = Math.max(0.0D, Math.min(360.0D, degrees));
            return this;
        }

        public Builder verticalTolerance(double tolerance) {
            this.verticalTolerance = Math.max(0.0D, tolerance);
            return this;
        }

        public Builder requiresLineOfSight(boolean required) {
            this.requiresLineOfSight = required;
            return this;
        }

        public Builder maxTargets(int maxTargets) {
            // A cap of zero or less becomes 1, so an arc always accepts at least its nearest
            // qualifying candidate.
            this.maxTargets = Math.max(1, maxTargets);
            return this;
        }

        public NYDOAIHitProfile build() {
            return new NYDOAIHitProfile(this);
        }
    }
}
