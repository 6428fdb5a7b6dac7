// Stand-in for Minecraft's Vec3: immutable double 3-vector with the vector maths the mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;

public class Vec3 implements Position {
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D);

    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    /** directionFromRotation(xRot pitch, yRot yaw), degrees: unit look vector. */
    public static Vec3 m_82498_(float xRot, float yRot) {
        float yawCos = Mth.m_14089_(-yRot * ((float) Math.PI / 180.0F) - (float) Math.PI);
        float yawSin = Mth.m_14031_(-yRot * ((float) Math.PI / 180.0F) - (float) Math.PI);
        float pitchCos = -Mth.m_14089_(-xRot * ((float) Math.PI / 180.0F));
        float pitchSin = Mth.m_14031_(-xRot * ((float) Math.PI / 180.0F));
        return new Vec3(yawSin * pitchCos, pitchSin, yawCos * pitchCos);
    }

    /** atCenterOf: centre of the block cell at pos. */
    public static Vec3 m_82512_(Vec3i pos) {
        return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
    }

    /** add(x, y, z) */
    public Vec3 m_82520_(double x, double y, double z) {
        return new Vec3(this.f_82479_ + x, this.f_82480_ + y, this.f_82481_ + z);
    }

    /** add(Vec3) */
    public Vec3 m_82549_(Vec3 other) {
        return m_82520_(other.f_82479_, other.f_82480_, other.f_82481_);
    }

    /** subtract(x, y, z) */
    public Vec3 m_82492_(double x, double y, double z) {
        return m_82520_(-x, -y, -z);
    }

    /** subtract(Vec3) */
    public Vec3 m_82546_(Vec3 other) {
        return m_82492_(other.f_82479_, other.f_82480_, other.f_82481_);
    }

    /** multiply(x, y, z): component-wise product. */
    public Vec3 m_82542_(double x, double y, double z) {
        return new Vec3(this.f_82479_ * x, this.f_82480_ * y, this.f_82481_ * z);
    }

    /** scale */
    public Vec3 m_82490_(double factor) {
        return m_82542_(factor, factor, factor);
    }

    /** normalize: unit vector, or ZERO when the length is below 1.0E-4. */
    public Vec3 m_82541_() {
        double length = m_82553_();
        return length < 1.0E-4D ? f_82478_ : new Vec3(this.f_82479_ / length, this.f_82480_ / length, this.f_82481_ / length);
    }

    /** dot */
    public double m_82526_(Vec3 other) {
        return this.f_82479_ * other.f_82479_ + this.f_82480_ * other.f_82480_ + this.f_82481_ * other.f_82481_;
    }

    /** cross */
    public Vec3 m_82537_(Vec3 other) {
        return new Vec3(
                this.f_82480_ * other.f_82481_ - this.f_82481_ * other.f_82480_,
                this.f_82481_ * other.f_82479_ - this.f_82479_ * other.f_82481_,
                this.f_82479_ * other.f_82480_ - this.f_82480_ * other.f_82479_);
    }

    /** length */
    public double m_82553_() {
        return Math.sqrt(m_82556_());
    }

    /** lengthSqr */
    public double m_82556_() {
        return this.f_82479_ * this.f_82479_ + this.f_82480_ * this.f_82480_ + this.f_82481_ * this.f_82481_;
    }

    /** horizontalDistance: length in the x/z plane. */
    public double m_165924_() {
        return Math.sqrt(m_165925_());
    }

    /** horizontalDistanceSqr */
    public double m_165925_() {
        return this.f_82479_ * this.f_82479_ + this.f_82481_ * this.f_82481_;
    }

    /** distanceTo */
    public double m_82554_(Vec3 other) {
        return Math.sqrt(m_82557_(other));
    }

    /** distanceToSqr(Vec3) */
    public double m_82557_(Vec3 other) {
        return m_82531_(other.f_82479_, other.f_82480_, other.f_82481_);
    }

    /** distanceToSqr(x, y, z) */
    public double m_82531_(double x, double y, double z) {
        double dx = x - this.f_82479_;
        double dy = y - this.f_82480_;
        double dz = z - this.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** xRot: rotate around the x axis by radians. */
    public Vec3 m_82496_(float angle) {
        float cos = Mth.m_14089_(angle);
        float sin = Mth.m_14031_(angle);
        return new Vec3(this.f_82479_,
                this.f_82480_ * cos + this.f_82481_ * sin,
                this.f_82481_ * cos - this.f_82480_ * sin);
    }

    /** yRot: rotate around the y axis by radians. */
    public Vec3 m_82524_(float angle) {
        float cos = Mth.m_14089_(angle);
        float sin = Mth.m_14031_(angle);
        return new Vec3(this.f_82479_ * cos + this.f_82481_ * sin,
                this.f_82480_,
                this.f_82481_ * cos - this.f_82479_ * sin);
    }

    /** zRot: rotate around the z axis by radians. */
    public Vec3 m_82535_(float angle) {
        float cos = Mth.m_14089_(angle);
        float sin = Mth.m_14031_(angle);
        return new Vec3(this.f_82479_ * cos + this.f_82480_ * sin,
                this.f_82480_ * cos - this.f_82479_ * sin,
                this.f_82481_);
    }

    @Override
    public double m_7096_() {
        return this.f_82479_;
    }

    @Override
    public double m_7098_() {
        return this.f_82480_;
    }

    @Override
    public double m_7094_() {
        return this.f_82481_;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Vec3 other)) {
            return false;
        }
        return Double.compare(other.f_82479_, this.f_82479_) == 0
                && Double.compare(other.f_82480_, this.f_82480_) == 0
                && Double.compare(other.f_82481_, this.f_82481_) == 0;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(this.f_82479_);
        result = 31 * result + Double.hashCode(this.f_82480_);
        return 31 * result + Double.hashCode(this.f_82481_);
    }

    @Override
    public String toString() {
        return "(" + this.f_82479_ + ", " + this.f_82480_ + ", " + this.f_82481_ + ")";
    }
}
