package net.quavivel.vfx.cameracolor;

import net.minecraft.util.Mth;

/** Immutable tuning for the camera-color composition effect. */
public record CameraColorProfile(
        Mode mode,
        float red,
        float green,
        float blue,
        float tintStrength,
        float desaturation,
        float vignette,
        float pulse) {

    /**
     * Identity profile: white tint with every layer at zero, so isIdentity() is true and render()
     * draws nothing.
     */
    public static final CameraColorProfile NONE = new CameraColorProfile(
            Mode.NORMAL, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
    /** Negative profile used by Byakugan. */
    public static final CameraColorProfile BYAKUGAN_NEGATIVE =
            new CameraColorProfile(Mode.NEGATIVE, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);

    /** Rendering branch used by the overlay. */
    public enum Mode {
        NORMAL,
        /** Inverts the colors already on screen. */
        NEGATIVE;

        /** Parses a mode name; null, blank or unrecognised-but-"normal" values map to NORMAL, unknown names throw. */
        public static Mode parse(String raw) {
            // Matching is case-insensitive, so "NORMAL" and "Normal" also give NORMAL.
            if (raw == null || raw.isBlank() || "normal".equalsIgnoreCase(raw)) {
                return NORMAL;
            }
            // "invert" is an accepted alias for NEGATIVE.
            if ("negative".equalsIgnoreCase(raw) || "invert".equalsIgnoreCase(raw)) {
                return NEGATIVE;
            }
            // Any other name throws instead of falling back, so a misspelt mode fails at parse
            // time.
            throw new IllegalArgumentException("Unknown camera color mode: " + raw);
        }
    }

    public CameraColorProfile {
        // Every field is clamped on construction, so consumers can rely on colors and layers in
        // 0..1 and pulse in 0..0.25.
        mode = mode == null ? Mode.NORMAL : mode;
        red = Mth.m_14036_(red, 0.0f, 1.0f);
        green = Mth.m_14036_(green, 0.0f, 1.0f);
        blue = Mth.m_14036_(blue, 0.0f, 1.0f);
        tintStrength = Mth.m_14036_(tintStrength, 0.0f, 1.0f);
        desaturation = Mth.m_14036_(desaturation, 0.0f, 1.0f);
        vignette = Mth.m_14036_(vignette, 0.0f, 1.0f);
        // Pulse is capped at 0.25 because render() adds it on top of tintStrength.
        pulse = Mth.m_14036_(pulse, 0.0f, 0.25f);
    }

    /** True when the mode is NORMAL and every layer is imperceptibly zero. */
    public boolean isIdentity() {
        // Colors are ignored here: with zero tint strength the RGB values have no visible effect.
        return mode == Mode.NORMAL && tintStrength <= 0.001f && desaturation <= 0.001f
                && vignette <= 0.001f && pulse <= 0.001f;
    }
}
