package net.quavivel.vfx.nydotaijutsuvfx;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

/** Identifiers of the taijutsu hit effects, under the "nydotaijutsu/" path of the NydoVfx namespace. */
public final class NydoTaijutsuVfx {
    /**
     * These path strings are the effect ids; changing one points the constant at a different
     * effect.
     */
    public static final ResourceLocation HIT_WHITE_HEAVY = NydoVfx.id("nydotaijutsu/hit_white_heavy");
    public static final ResourceLocation HIT_WHITE = NydoVfx.id("nydotaijutsu/hit_white");
    public static final ResourceLocation HIT_WHITE_LIGHT = NydoVfx.id("nydotaijutsu/hit_white_light");
    public static final ResourceLocation LIFT_WHITE = NydoVfx.id("nydotaijutsu/lift_white");

    private NydoTaijutsuVfx() {
    }
}
