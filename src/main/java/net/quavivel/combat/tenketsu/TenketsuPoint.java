package net.quavivel.combat.tenketsu;

import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The major chakra points a Hyuga strike can close. Each sits at a share of the body height, with
 * a sideways and a forward offset (in body widths) relative to where the body faces.
 */
public enum TenketsuPoint {
    /**
     * The arguments are height share, side and forward. Negative side is the left, and a negative
     * forward, as on SPINE, sits behind the body.
     */
    CROWN(0.94D, 0.0D, 0.0D),
    THROAT(0.80D, 0.0D, 0.45D),
    LEFT_SHOULDER(0.74D, -0.45D, 0.15D),
    RIGHT_SHOULDER(0.74D, 0.45D, 0.15D),
    HEART(0.66D, -0.15D, 0.5D),
    SOLAR_PLEXUS(0.58D, 0.0D, 0.5D),
    NAVEL(0.48D, 0.0D, 0.5D),
    SPINE(0.55D, 0.0D, -0.5D);

    /**
     * values() copies the array on every call, so it is cached once and callers must not write
     * into it.
     */
    public static final TenketsuPoint[] ALL = values();

    private final double heightShare;
    private final double side;
    private final double forward;

    TenketsuPoint(double heightShare, double side, double forward) {
        this.heightShare = heightShare;
        this.side = side;
        this.forward = forward;
    }

    public String translationKey() {
        return "tenketsu.quavivel." + name().toLowerCase(Locale.ROOT);
    }

    /** Where this point is on the given body right now. */
    public Vec3 worldPosition(LivingEntity entity) {
        double yaw = Math.toRadians(entity.m_146908_());
        // Minecraft's facing for yaw 0 is +Z; right-hand side is -X.
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double width = entity.m_20205_();
        double sideways = side * width;
        double ahead = forward * width;
        // At yaw 0 forward is +Z, so a side of +0.45 on a body 0.6 wide moves the point 0.27
        // toward -X, the right-hand side. The Y is the feet plus the height share times the body
        // height.
        return new Vec3(entity.m_20185_() + forwardX * ahead - forwardZ * sideways,
                entity.m_20227_(heightShare),
                entity.m_20189_() + forwardZ * ahead + forwardX * sideways);
    }
}
