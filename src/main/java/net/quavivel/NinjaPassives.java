package net.quavivel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Passive ninja abilities: unlocking fills the chakra pool; no ability grants flight, so none is left to clear. */
public final class NinjaPassives {
	public static final String PRIMED_KEY = "quavivel:ninja_passives_primed";

	/** First unlock: the chakra pool starts full. Later calls change nothing. */
	public static void primeNinjaPassives(ServerPlayer player) {
		if (player.getPersistentData().m_128471_(PRIMED_KEY)) {
			return;
		}
		// The flag is set before filling, so any later call returns early and leaves the pool
		// alone.
		player.getPersistentData().m_128379_(PRIMED_KEY, true);
		// Only raises the amount to the current maximum; a pool already above it is kept.
		Chakra.ensureMinimumStoredAmount(player, Chakra.pathway(player).getMax());
	}

	public static boolean hasNinjaSkills(Player player) {
		return PlayerTracker.hasUnlockedPowers(player);
	}

	/** Flight granted by abilities ends with them; no ability here grants any. */
	public static void clearStaleAbilityFlight(Player player) {
	}

	private NinjaPassives() {
	}
}
