// Stand-in for Minecraft's Advancement: an advancement known by its id.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;

    /**
     * No id getter, unlike Minecraft's.
     */
    public Advancement(ResourceLocation id) {
        this.id = id;
    }
}
