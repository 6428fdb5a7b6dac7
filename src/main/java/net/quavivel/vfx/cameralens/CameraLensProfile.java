package net.quavivel.vfx.cameralens;

import net.minecraft.util.Mth;

/**
 * Immutable tuning for the camera-lens effect: the FOV is scaled by {@code compression} and breathes by up to
 * {@code breathing} degrees once every {@code periodTicks}.
 */
public record CameraLensProfile(float compression, float breathing, float periodTicks) {
    /** Identity lens: no compression and no breathing. */
    public static final CameraLensProfile NONE = new CameraLensProfile(1.0f, 0.0f, 40.0f);

    public CameraLensProfile {
        // Compression stays in 0.25..2 so the FOV can neither collapse nor blow up; a period under one tick would
        // turn breathing into noise.
        compression = Mth.m_14036_(compression, 0.25f, 2.0f);
        // Breathing amplitude is held to 0..20 degrees.
        breathing = Mth.m_14036_(breathing, 0.0f, 20.0f);
        periodTicks = Math.max(1.0f, periodTicks);
    }

    /**
     * Anything within 0.001 of identity counts as no lens, so float rounding in a tuned profile
     * still lets callers skip the effect.
     */
    public boolean isIdentity() {
        return Math.abs(compression - 1.0f) <= 0.001f && breathing <= 0.001f;
    }
}
