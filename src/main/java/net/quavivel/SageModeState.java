package net.quavivel;

import net.minecraft.world.entity.player.Player;
import net.quavivel.item.ItemSenjutsu;

/** Which sage mode a player is in, as the senjutsu item keeps it on the player (both sides). */
public final class SageModeState {
    public static ItemSenjutsu.Type getActiveType(Player player) {
        return player == null ? ItemSenjutsu.Type.NONE : ItemSenjutsu.getActiveType(player);
    }

    private SageModeState() {
    }
}
