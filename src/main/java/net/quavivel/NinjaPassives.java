package net.quavivel;

import net.minecraft.server.level.ServerPlayer;

/** Passive ninja abilities: unlocking fills the chakra pool. */
public final class NinjaPassives {
	public static final String PRIMED_KEY = "quavivel:ninja_passives_primed";

	/** First unlock: the chakra pool starts full. Later calls change nothing. */
	public static void primeNinjaPassives(ServerPlayer player) {
		if (player.getPersistentData().m_128471_(PRIMED_KEY)) {
			return;
		}
		player.getPersistentData().m_128379_(PRIMED_KEY, true);
		Chakra.ensureMinimumStoredAmount(player, Chakra.pathway(player).getMax());
	}

	private NinjaPassives() {
	}
}
