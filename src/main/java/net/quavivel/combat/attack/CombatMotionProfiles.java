/*
 * Picks a motion profile for an attack from its id, using a static table of id prefixes that the
 * class initializer fills and registerPrefix can add to. resolve scans every entry and keeps the
 * longest prefix the id starts with, so the nested greatsword prefixes work whatever order they
 * were registered in; ids with no match get CombatMotionProfile.FREE.
 */
package net.quavivel.combat.attack;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CombatMotionProfiles {
    /**
     * Insertion order is kept for all(); registering an existing prefix again replaces its
     * profile.
     */
    private static final Map<String, CombatMotionProfile> PROFILES = new LinkedHashMap<>();

    private static final CombatMotionProfile SWORD = new CombatMotionProfile(0.58F, 0.46F, 0.78F, true, true);
    private static final CombatMotionProfile GREATSWORD_LIGHT = new CombatMotionProfile(0.16F, 0.10F, 0.34F, true, true);
    private static final CombatMotionProfile GREATSWORD_HEAVY = new CombatMotionProfile(0.10F, 0.06F, 0.24F, true, true);
    private static final CombatMotionProfile GREATSWORD_DASH = new CombatMotionProfile(0.20F, 0.08F, 0.38F, true, true);

    static {
        // "weapon_greatsword_dash_1" matches both this 22-character prefix and the 18-character
        // "weapon_greatsword_", and resolve picks this one as the longer.
        registerPrefix("weapon_greatsword_dash", GREATSWORD_DASH);
        registerPrefix("weapon_greatsword_heavy", GREATSWORD_HEAVY);
        registerPrefix("weapon_greatsword_", GREATSWORD_LIGHT);
        registerPrefix("weapon_sword_", SWORD);
    }

    private CombatMotionProfiles() {
    }

    public static CombatMotionProfile registerPrefix(String attackIdPrefix, CombatMotionProfile profile) {
        // A null or blank prefix or a null profile is ignored without error, but the argument is
        // still returned.
        if (attackIdPrefix != null && !attackIdPrefix.isBlank() && profile != null) {
            PROFILES.put(attackIdPrefix, profile);
        }
        return profile;
    }

    public static CombatMotionProfile resolve(CombatAttack attack) {
        // A null attack or id becomes an empty id, which no registered non-blank prefix can match,
        // so the result is FREE.
        String attackId = attack != null && attack.id() != null ? attack.id() : "";
        CombatMotionProfile selected = CombatMotionProfile.FREE;
        // Starting below zero lets the first match of any length win.
        int selectedLength = -1;
        // The longest registered prefix that matches the attack id wins.
        for (Map.Entry<String, CombatMotionProfile> entry : PROFILES.entrySet()) {
            if (attackId.startsWith(entry.getKey()) && entry.getKey().length() > selectedLength) {
                selected = entry.getValue();
                selectedLength = entry.getKey().length();
            }
        }
        return selected;
    }

    public static boolean isGreatsword(CombatAttack attack) {
        // Tests the literal prefix rather than the table, so dash and heavy greatsword ids also
        // count.
        return attack != null && attack.id() != null && attack.id().startsWith("weapon_greatsword_");
    }

    public static Map<String, CombatMotionProfile> all() {
        // Read-only view of the live table, so later registrations show up in it.
        return Collections.unmodifiableMap(PROFILES);
    }
}
