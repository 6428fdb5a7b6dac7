package net.quavivel;

/**
 * Quavivel's common config values. Fields are the raw values (read directly by callers that need them every event);
 * the getters add the small maths the values feed.
 */
public final class ModConfig {
	/** Keep battle XP and ninja flags through death even without keepInventory / keepChakra. */
	public static boolean KEEP_NINJA_XP = false;
	/** Multiplier on the battle XP a player earns for damage dealt. */
	public static double NINJAXP_MULTIPLIER = 1.0D;
	/** Highest battle XP a player can hold. */
	public static double MAX_BATTLE_XP = 100000.0D;
	/** Chakra of a player with no battle XP, and the chakra added per ninja level (sqrt of battle XP). */
	public static double BASE_CHAKRA = 100.0D;
	/**
	 * With the defaults, 400 battle XP gives 100 + sqrt(400) * 10 = 300 chakra.
	 */
	public static double CHAKRA_PER_NINJA_LEVEL = 10.0D;
	/** Start-as-ninja: new players begin as ninja with this XP and chakra. */
	public static boolean START_AS_NINJA = false;
	public static double STARTING_NINJA_XP = 400.0D;
	public static boolean START_AS_NINJA_UNLOCK_POWERS = true;
	public static boolean START_AS_NINJA_GIVE_BASIC_JUTSU = true;
	public static double STARTING_CHAKRA = 100.0D;

	public static double capBattleXp(double xp) {
		// Clamps into [0, MAX_BATTLE_XP]; a negative value becomes 0.
		return Math.max(0.0D, Math.min(xp, MAX_BATTLE_XP));
	}

	public static double getPlayerMaxChakraFromBattleXp(double battleXp) {
		// Negative XP counts as 0, so a player's maximum starts at BASE_CHAKRA.
		return BASE_CHAKRA + Math.sqrt(Math.max(0.0D, battleXp)) * CHAKRA_PER_NINJA_LEVEL;
	}

	public static boolean startAsNinja() {
		return START_AS_NINJA;
	}

	public static double getStartingNinjaXp() {
		// Capped like earned XP, so it never exceeds MAX_BATTLE_XP.
		return capBattleXp(STARTING_NINJA_XP);
	}

	public static boolean startAsNinjaUnlockPowers() {
		return START_AS_NINJA_UNLOCK_POWERS;
	}

	public static boolean startAsNinjaGiveBasicJutsu() {
		return START_AS_NINJA_GIVE_BASIC_JUTSU;
	}

	public static double getStartingChakra() {
		// A negative configured value yields 0.
		return Math.max(0.0D, STARTING_CHAKRA);
	}

	private ModConfig() {
	}
}
