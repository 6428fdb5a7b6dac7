package net.quavivel.ai;

import net.minecraft.resources.ResourceLocation;

/** Marker ids shared by the action catalogs. */
public final class NYDOAIActionMarkers {
    /** The tick a taijutsu attack lands. */
    public static final ResourceLocation IMPACT = new ResourceLocation("quavivel", "impact");

    /**
     * Constants only; the private constructor keeps the class from being instantiated.
     */
    private NYDOAIActionMarkers() {
    }
}
