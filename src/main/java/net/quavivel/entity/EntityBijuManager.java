package net.quavivel.entity;

import net.minecraft.world.entity.player.Player;
import net.quavivel.core.QuavivelVariables;

/** Jinchuriki records: how many tails the beast sealed in a player has, and how far its chakra cloak is drawn. */
public final class EntityBijuManager {
    private static final String CLOAK_KEY = "quavivel:biju_cloak_level";

    private EntityBijuManager() {
    }

    /** Tails of the beast sealed in the player (1-9), 0 for someone who is no jinchuriki. */
    public static int getTails(Player player) {
        // A player without the tag reads as 0 tails.
        return player.getPersistentData().m_128451_(QuavivelVariables.JinchurikiTailsTag);
    }

    /** The cloak stage (0 none, 1 first, 2 second, 3 full beast); never drawn by someone who is no jinchuriki. */
    public static int getCloakLevel(Player player) {
        // The stage reads as 0 whenever tails are 0, even if a stale cloak value is still stored.
        return getTails(player) > 0 ? player.getPersistentData().m_128451_(CLOAK_KEY) : 0;
    }
}
