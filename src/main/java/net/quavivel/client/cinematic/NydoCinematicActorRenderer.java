package net.quavivel.client.cinematic;

/** Draws a scene's staged actors; layers ask whether the entity being drawn right now is one. */
public final class NydoCinematicActorRenderer {
    private static int stagedDepth;

    /** Runs draw as a staged-actor render; nested calls keep the flag until the outermost ends. */
    public static void renderStaged(Runnable draw) {
        stagedDepth++;
        try {
            draw.run();
        } finally {
            stagedDepth--;
        }
    }

    public static boolean isRenderingStagedActor() {
        return stagedDepth > 0;
    }

    private NydoCinematicActorRenderer() {
    }
}
