package net.quavivel.vfx.nydotaijutsuvfx;

import java.util.Optional;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Where a strike meets the target's hitbox, so the hit effect sits on the surface it struck. */
public final class NydoTaijutsuImpactGeometry {
    /**
     * incoming is always a unit vector: a cast's direction, the normalised aim, or +Z when both
     * are unusable.
     */
    public record Contact(Vec3 point, Vec3 incoming) {
    }

    /**
     * Casts from origin along direction into surface and returns the entry point with the unit
     * incoming direction. A ray that misses (or starts inside, entering no face) is re-aimed at fallbackAim; if that
     * also finds no entry, the contact is fallbackAim itself.
     */
    public static Contact resolve(AABB surface, Vec3 origin, Vec3 direction, Vec3 fallbackAim) {
        // The reach covers the whole box from any origin: the distance to its centre plus its extent.
        double reach = origin.m_82554_(surface.m_82399_())
                + new Vec3(surface.f_82291_ - surface.f_82288_, surface.f_82292_ - surface.f_82289_,
                        surface.f_82293_ - surface.f_82290_).m_82553_();
        // Example: an origin 5 blocks from the centre of a 1x2x1 box gives reach 5 + sqrt(6) ≈
        // 7.45, so the segment reaches past the far face.
        Contact direct = cast(surface, origin, direction, reach);
        if (direct != null) return direct;
        Vec3 toAim = fallbackAim.m_82546_(origin);
        Contact aimed = cast(surface, origin, toAim, reach);
        if (aimed != null) return aimed;
        // If fallbackAim sits on origin (toAim shorter than 1e-7), +Z stands in so the contact
        // still has a unit direction.
        Vec3 incoming = unit(toAim);
        return new Contact(fallbackAim, incoming == null ? new Vec3(0.0, 0.0, 1.0) : incoming);
    }

    /**
     * Returns null when the direction has no usable length or the segment of length reach enters
     * no face of the box.
     */
    private static Contact cast(AABB surface, Vec3 origin, Vec3 direction, double reach) {
        Vec3 unit = unit(direction);
        if (unit == null) return null;
        Optional<Vec3> entry = surface.m_82371_(origin, origin.m_82549_(unit.m_82490_(reach)));
        return entry.map(point -> new Contact(point, unit)).orElse(null);
    }

    private static Vec3 unit(Vec3 direction) {
        if (direction == null) return null;
        double length = direction.m_82553_();
        // Zero, near-zero, NaN or infinite lengths give null instead of dividing into infinities.
        if (!Double.isFinite(length) || length < 1.0E-7) return null;
        return direction.m_82490_(1.0 / length);
    }

    private NydoTaijutsuImpactGeometry() {
    }
}
