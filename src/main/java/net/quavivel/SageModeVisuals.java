package net.quavivel;

import net.minecraft.world.entity.player.Player;
import net.quavivel.item.ItemSenjutsu;

/** Client view of sage mode: which markings a player shows and whether they are drawn at all. */
public final class SageModeVisuals {
	public static ItemSenjutsu.Type getActiveType(Player player) {
		return SageModeState.getActiveType(player);
	}

	/** Sage markings are drawn while a sage mode is on and the player is visible. */
	public static boolean shouldRender(Player player) {
		// A null player or sage type NONE is never drawn, whatever the last check returns.
		return player != null && getActiveType(player) != ItemSenjutsu.Type.NONE && !player.m_20145_();
	}

	private SageModeVisuals() {
	}
}
