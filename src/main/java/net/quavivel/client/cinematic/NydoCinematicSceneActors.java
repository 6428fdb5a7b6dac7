package net.quavivel.client.cinematic;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Staged copies ("proxies") a scene shows in place of real entities, each mapped to the entity it
 * stands for, so renderers can draw a proxy with its source's appearance.
 */
public final class NydoCinematicSceneActors {
    /**
     * Maps proxy entity id to source entity id. Entities are found again through the client level
     * on each lookup.
     */
    private static final Map<Integer, Integer> SOURCE_BY_PROXY = new HashMap<>();

    /** The entity a proxy stands for, or null when entity is not a loaded proxy's. */
    public static Entity sourceOf(Entity entity) {
        // A null entity, or one not mapped as a proxy, yields null before the level is consulted.
        Integer source = entity == null ? null : SOURCE_BY_PROXY.get(entity.m_19879_());
        Minecraft minecraft = Minecraft.m_91087_();
        // Null also when the source is not loaded or no client level exists.
        return source == null || minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(source);
    }

    public static boolean isProxy(AbstractClientPlayer player) {
        return player != null && SOURCE_BY_PROXY.containsKey(player.m_19879_());
    }

    public static boolean isProxyOf(AbstractClientPlayer player, AbstractClientPlayer source) {
        // Compares ids by value. A player with no mapping gets null back, which never equals the
        // source id, so the result is false.
        return player != null && source != null
                && Integer.valueOf(source.m_19879_()).equals(SOURCE_BY_PROXY.get(player.m_19879_()));
    }

    private NydoCinematicSceneActors() {
    }
}
