/*
 * Changes a field of view by blending toward the profile's compressed value and adding a sine
 * "breathing" swing. Strength scales both parts, and the result is clamped to 1–179.
 */
package net.quavivel.vfx.cameralens;

import net.minecraft.util.Mth;

/** Applies a strength-weighted perspective compression and sinusoidal breathing curve. */
public final class CameraLensVfx {
    public static float apply(float unmodifiedFov, CameraLensProfile profile, double animationTime, float strength) {
        if (profile == null || profile.isIdentity()) return unmodifiedFov;
        float clampedStrength = Mth.m_14036_(strength, 0.0f, 1.0f);
        // Example: a FOV of 70 with compression 0.8 and strength 0.5 blends halfway from 70 to 56,
        // giving 63.
        float base = Mth.m_14179_(clampedStrength, unmodifiedFov, unmodifiedFov * profile.compression());
        float angle = (float) (animationTime * Math.PI * 2.0D / profile.periodTicks());
        float breathing = Mth.m_14031_(angle) * profile.breathing() * clampedStrength;
        return Mth.m_14036_(base + breathing, 1.0f, 179.0f);
    }

    private CameraLensVfx() {}
}
