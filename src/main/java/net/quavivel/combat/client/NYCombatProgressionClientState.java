/*
 * Static mirror of the server's progression values. apply overwrites every field in one call, and
 * each getter returns what the last call stored, or the defaults before any sync.
 */
package net.quavivel.combat.client;

import java.util.List;

/** The local player's taijutsu progression as last sent by the server (NYCombatProgressionSyncMessage). */
public final class NYCombatProgressionClientState {
    private static double xp;
    private static double level;
    /**
     * Until the first apply, basic_taijutsu is the only style available and is selected, with no
     * xp, level, points or skills.
     */
    private static String selectedStyle = "basic_taijutsu";
    private static int availablePoints;
    private static List<String> unlockedSkills = List.of();
    private static List<String> availableStyles = List.of("basic_taijutsu");

    public static void apply(double newXp, double newLevel, String style, int points, List<String> unlocked, List<String> styles) {
        xp = newXp;
        level = newLevel;
        selectedStyle = style;
        availablePoints = points;
        // List.copyOf stores immutable snapshots, so later changes to the caller's lists never
        // reach the screen. A null list or element throws NullPointerException.
        unlockedSkills = List.copyOf(unlocked);
        availableStyles = List.copyOf(styles);
    }

    public static double xp() {
        return xp;
    }

    public static double level() {
        return level;
    }

    public static String selectedStyle() {
        return selectedStyle;
    }

    public static int availablePoints() {
        return availablePoints;
    }

    public static List<String> unlockedSkills() {
        return unlockedSkills;
    }

    public static List<String> availableStyles() {
        return availableStyles;
    }

    private NYCombatProgressionClientState() {
    }
}
