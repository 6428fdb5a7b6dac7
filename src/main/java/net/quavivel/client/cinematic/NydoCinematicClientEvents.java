package net.quavivel.client.cinematic;

import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;

/** The cinematic client hooks: registered on the game bus and, for reload listeners, on the mod bus. */
public final class NydoCinematicClientEvents {
    /**
     * Holds the hooks that go on the mod bus rather than the game bus, here the reload-listener
     * registration.
     */
    public static final class ModBus {
        /** No scene files are loaded: nothing starts a scene, so there is no listener to add. */
        public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        }

        private ModBus() {
        }
    }

    private NydoCinematicClientEvents() {
    }
}
