package net.quavivel.client.cinematic;

import net.minecraft.resources.ResourceLocation;

/** One cinematic, known by its id. */
public final class NydoCinematicDefinition {
    /** The parts a scene casts; the director maps each to an entity. */
    public enum ActorRole {
        CASTER,
        TARGET
    }

    public final ResourceLocation id;

    /**
     * The constructor is private, so instances can only be made from inside this class.
     */
    private NydoCinematicDefinition(ResourceLocation id) {
        this.id = id;
    }
}
