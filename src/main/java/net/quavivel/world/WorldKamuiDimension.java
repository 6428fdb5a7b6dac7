package net.quavivel.world;

/** The Kamui space. {@link Hooks} is registered as an instance by V6Bootstrap; nothing pulls anyone in. */
public final class WorldKamuiDimension {
    /**
     * Keep it public with its implicit public constructor so another package can create the
     * instance.
     */
    public static class Hooks {
    }

    private WorldKamuiDimension() {
    }
}
