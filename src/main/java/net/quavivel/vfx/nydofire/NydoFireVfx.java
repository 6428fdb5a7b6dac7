/*
 * Holds the resource identifiers for the fire effects, each built with NydoVfx.id under the
 * "nydofire/" path prefix. The fireball and Amaterasu effects come as flame and impact pairs, so
 * the two selectors can pick the right variant from a single boolean.
 */
package net.quavivel.vfx.nydofire;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

/** Identifiers of the fire effects. */
public final class NydoFireVfx {
    /**
     * The fireball pair is what the selectors return when amaterasu is false.
     */
    public static final ResourceLocation FIREBALL_FLAMES =
            NydoVfx.id("nydofire/fireball_flames");
    public static final ResourceLocation FIREBALL_IMPACT =
            NydoVfx.id("nydofire/fireball_impact");
    /**
     * The Amaterasu pair is what the selectors return when amaterasu is true.
     */
    public static final ResourceLocation AMATERASU_FLAMES =
            NydoVfx.id("nydofire/amaterasu_flames");
    public static final ResourceLocation AMATERASU_IMPACT =
            NydoVfx.id("nydofire/amaterasu_impact");
    /**
     * The remaining identifiers are standalone effects that neither selector returns.
     */
    public static final ResourceLocation FIRE_STREAM =
            NydoVfx.id("nydofire/fire_stream");
    public static final ResourceLocation GREAT_FIRE_ANNIHILATION =
            NydoVfx.id("nydofire/great_fire_annihilation");
    public static final ResourceLocation HIDING_IN_ASH =
            NydoVfx.id("nydofire/hiding_in_ash");
    public static final ResourceLocation FLAME_SLICE_SWEEP =
            NydoVfx.id("nydofire/flame_slice_sweep");
    public static final ResourceLocation FLAME_SLICE_AURA =
            NydoVfx.id("nydofire/flame_slice_aura");
    public static final ResourceLocation UCHIHA_FLAME_FORMATION =
            NydoVfx.id("nydofire/uchiha_flame_formation");

    /** Selects the Amaterasu or fireball flame body. */
    public static ResourceLocation flames(boolean amaterasu) {
        return amaterasu ? AMATERASU_FLAMES : FIREBALL_FLAMES;
    }

    /** Selects the matching impact effect. */
    public static ResourceLocation impact(boolean amaterasu) {
        return amaterasu ? AMATERASU_IMPACT : FIREBALL_IMPACT;
    }

    /**
     * The class holds only constants and static helpers, so the private constructor stops it from
     * being instantiated.
     */
    private NydoFireVfx() {}
}
