package net.quavivel.client.cinematic;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Client playback of one cinematic at a time: which scene runs, who plays each role and the scene clock. */
public final class NydoCinematicDirector {
    /**
     * The one shared director. It holds a single scene, so only one can run on the client at a
     * time.
     */
    private static final NydoCinematicDirector INSTANCE = new NydoCinematicDirector();

    /**
     * Keeps entity ids rather than entities, and looks them up again on each resolve, so an actor
     * that is not loaded comes back null.
     */
    private final Map<NydoCinematicDefinition.ActorRole, Integer> actors =
            new EnumMap<>(NydoCinematicDefinition.ActorRole.class);
    /**
     * Null means no scene is running. isActive and elapsed both key off it.
     */
    private NydoCinematicDefinition definition;
    private int ageTicks;

    public static NydoCinematicDirector get() {
        return INSTANCE;
    }

    public boolean isActive() {
        return definition != null;
    }

    /** The running scene, or null. */
    public NydoCinematicDefinition definition() {
        return definition;
    }

    /** The entity cast in a role, looked up in the client level; null when none or not loaded. */
    public Entity resolveActor(NydoCinematicDefinition.ActorRole role) {
        Integer id = actors.get(role);
        Minecraft minecraft = Minecraft.m_91087_();
        // Also null when no client level is loaded.
        return id == null || minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(id);
    }

    /** Scene time in ticks, including the partial tick of the frame being drawn. */
    public double elapsed(float partialTick) {
        // Example: at ageTicks 40 with partial tick 0.25 this gives 40.25. With no scene it stays
        // 0.
        return definition == null ? 0.0D : ageTicks + partialTick;
    }

    private NydoCinematicDirector() {
    }
}
