// Stand-in for Minecraft's AABB: immutable axis-aligned box with the box maths the mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    private static final double EPSILON = 1.0E-7D;

    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    /** Corners in any order; the box is normalised so min <= max on each axis. */
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public AABB(Vec3 start, Vec3 end) {
        this(start.f_82479_, start.f_82480_, start.f_82481_, end.f_82479_, end.f_82480_, end.f_82481_);
    }

    /** inflate(x, y, z): grow each side by the given amount (negative shrinks). */
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(this.f_82288_ - x, this.f_82289_ - y, this.f_82290_ - z,
                this.f_82291_ + x, this.f_82292_ + y, this.f_82293_ + z);
    }

    /** inflate(amount) on all axes. */
    public AABB m_82400_(double amount) {
        return m_82377_(amount, amount, amount);
    }

    /** expandTowards: stretch the side the vector points to, per axis. */
    public AABB m_82369_(Vec3 vec) {
        double minX = this.f_82288_;
        double minY = this.f_82289_;
        double minZ = this.f_82290_;
        double maxX = this.f_82291_;
        double maxY = this.f_82292_;
        double maxZ = this.f_82293_;
        if (vec.f_82479_ < 0.0D) {
            minX += vec.f_82479_;
        } else {
            maxX += vec.f_82479_;
        }
        if (vec.f_82480_ < 0.0D) {
            minY += vec.f_82480_;
        } else {
            maxY += vec.f_82480_;
        }
        if (vec.f_82481_ < 0.0D) {
            minZ += vec.f_82481_;
        } else {
            maxZ += vec.f_82481_;
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** move(Vec3): translate the box. */
    public AABB m_82383_(Vec3 offset) {
        return new AABB(this.f_82288_ + offset.f_82479_, this.f_82289_ + offset.f_82480_, this.f_82290_ + offset.f_82481_,
                this.f_82291_ + offset.f_82479_, this.f_82292_ + offset.f_82480_, this.f_82293_ + offset.f_82481_);
    }

    /** intersects(AABB): open overlap on all three axes (touching faces do not count). */
    public boolean m_82381_(AABB other) {
        return this.f_82288_ < other.f_82291_ && this.f_82291_ > other.f_82288_
                && this.f_82289_ < other.f_82292_ && this.f_82292_ > other.f_82289_
                && this.f_82290_ < other.f_82293_ && this.f_82293_ > other.f_82290_;
    }

    /** getSize: the mean edge length. */
    public double m_82309_() {
        return ((this.f_82291_ - this.f_82288_) + (this.f_82292_ - this.f_82289_) + (this.f_82293_ - this.f_82290_)) / 3.0D;
    }

    /** getCenter */
    public Vec3 m_82399_() {
        return new Vec3((this.f_82288_ + this.f_82291_) * 0.5D, (this.f_82289_ + this.f_82292_) * 0.5D,
                (this.f_82290_ + this.f_82293_) * 0.5D);
    }

    /**
     * clip: point where the segment from..to first enters the box through a face,
     * or empty when it never does (a segment starting inside the box enters no face).
     */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        boolean hit = false;
        double[] t = {1.0D};
        if (Math.abs(dx) > EPSILON) {
            double face = dx > 0.0D ? this.f_82288_ : this.f_82291_;
            hit |= tryFace(t, (face - from.f_82479_) / dx,
                    from.f_82480_, dy, this.f_82289_, this.f_82292_,
                    from.f_82481_, dz, this.f_82290_, this.f_82293_);
        }
        if (Math.abs(dy) > EPSILON) {
            double face = dy > 0.0D ? this.f_82289_ : this.f_82292_;
            hit |= tryFace(t, (face - from.f_82480_) / dy,
                    from.f_82479_, dx, this.f_82288_, this.f_82291_,
                    from.f_82481_, dz, this.f_82290_, this.f_82293_);
        }
        if (Math.abs(dz) > EPSILON) {
            double face = dz > 0.0D ? this.f_82290_ : this.f_82293_;
            hit |= tryFace(t, (face - from.f_82481_) / dz,
                    from.f_82479_, dx, this.f_82288_, this.f_82291_,
                    from.f_82480_, dy, this.f_82289_, this.f_82292_);
        }
        if (!hit) {
            return Optional.empty();
        }
        return Optional.of(new Vec3(from.f_82479_ + t[0] * dx, from.f_82480_ + t[0] * dy, from.f_82481_ + t[0] * dz));
    }

    /** Accepts a face crossing at fraction candidate when it is nearer than best and lies inside the face. */
    private static boolean tryFace(double[] best, double candidate,
                                   double startA, double deltaA, double minA, double maxA,
                                   double startB, double deltaB, double minB, double maxB) {
        if (!(candidate > 0.0D && candidate < best[0])) {
            return false;
        }
        double a = startA + candidate * deltaA;
        double b = startB + candidate * deltaB;
        if (a > minA - EPSILON && a < maxA + EPSILON && b > minB - EPSILON && b < maxB + EPSILON) {
            best[0] = candidate;
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AABB other)) {
            return false;
        }
        return Double.compare(other.f_82288_, this.f_82288_) == 0 && Double.compare(other.f_82289_, this.f_82289_) == 0
                && Double.compare(other.f_82290_, this.f_82290_) == 0 && Double.compare(other.f_82291_, this.f_82291_) == 0
                && Double.compare(other.f_82292_, this.f_82292_) == 0 && Double.compare(other.f_82293_, this.f_82293_) == 0;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(this.f_82288_);
        result = 31 * result + Double.hashCode(this.f_82289_);
        result = 31 * result + Double.hashCode(this.f_82290_);
        result = 31 * result + Double.hashCode(this.f_82291_);
        result = 31 * result + Double.hashCode(this.f_82292_);
        return 31 * result + Double.hashCode(this.f_82293_);
    }

    @Override
    public String toString() {
        return "AABB[" + this.f_82288_ + ", " + this.f_82289_ + ", " + this.f_82290_ + "] -> ["
                + this.f_82291_ + ", " + this.f_82292_ + ", " + this.f_82293_ + "]";
    }
}
