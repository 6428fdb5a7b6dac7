package net.quavivel.client.cinematic;

/** Draws a scene's staged actors; layers ask whether the entity being drawn right now is one. */
public final class NydoCinematicActorRenderer {
    /**
     * Nesting depth of staged-actor draws. Any value above zero counts as drawing one.
     */
    private static int stagedDepth;

    public static boolean isRenderingStagedActor() {
        return stagedDepth > 0;
    }

    private NydoCinematicActorRenderer() {
    }
}
