package net.quavivel.client.cinematic;

/** Plays a running scene's sound cues; registered on the game bus, it has no scene to act on. */
public final class NydoCinematicSoundClient {
    private NydoCinematicSoundClient() {
    }
}
