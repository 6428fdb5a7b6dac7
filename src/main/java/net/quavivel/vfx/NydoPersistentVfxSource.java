package net.quavivel.vfx;

import net.minecraft.server.level.ServerPlayer;

/** Source of a persistent VFX that can be replayed to a single player. */
public interface NydoPersistentVfxSource {
    /** Sends the source's current visual state to one player. */
    void replayNydoVfx(ServerPlayer player);

    /** Entity id owning the replayed VFX, or {@code -1} when unavailable. */
    default int nydoVfxOwnerEntityId() {
        // Default means no owning entity is known; implementors tied to an entity override this to
        // return its id.
        return -1;
    }
}
