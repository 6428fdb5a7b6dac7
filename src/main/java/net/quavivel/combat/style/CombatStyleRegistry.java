/*
 * Holds every combat style by id and chooses the one a player fights with. The static fields
 * register the built-in styles in declaration order when the class initializes. resolve checks its
 * choices in order: a non-fist weapon profile, then the toad sage rules, then the player's
 * selected style if it exists and canUse allows it, and finally basic taijutsu.
 */
package net.quavivel.combat.style;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.system.sage.SageModeCombatRules;

public final class CombatStyleRegistry {
    /**
     * This map must be declared above the style constants, because static initializers run in text
     * order and register would otherwise hit a null map.
     */
    private static final Map<String, CombatStyle> STYLES = new LinkedHashMap<>();

    public static final CombatStyle BASIC_TAIJUTSU = register(new BasicTaijutsuStyle());
    public static final CombatStyle ROCK_LEE = register(new RockLeeTaijutsuStyle());
    public static final CombatStyle NARUTO = register(new NarutoTaijutsuStyle());
    public static final CombatStyle HYUGA = register(new HyugaStyle());
    public static final CombatStyle MATATABI = register(new MatatabiTaijutsuStyle());
    public static final CombatStyle UCHIHA = register(new UchihaTaijutsuStyle());
    public static final CombatStyle TOAD_SAGE = register(new ToadSageStyle());
    public static final CombatStyle WEAPON = register(new WeaponStyle());

    /**
     * A null style is ignored and returned as is. A repeated id replaces the earlier style but
     * keeps the id's original place in the insertion order.
     */
    public static CombatStyle register(CombatStyle style) {
        if (style != null) {
            STYLES.put(style.id(), style);
        }
        return style;
    }

    public static CombatStyle get(String id) {
        return STYLES.get(id);
    }

    public static Collection<CombatStyle> all() {
        // Returns a read-only view, not a copy, so later registrations show up in it.
        return Collections.unmodifiableCollection(STYLES.values());
    }

    public static CombatStyle resolve(ServerPlayer player, WeaponProfile weaponProfile) {
        // Profiles are compared by identity, so only the FIST instance itself reaches the unarmed
        // checks.
        if (weaponProfile != WeaponProfileRegistry.FIST) {
            return WEAPON;
        }
        if (SageModeCombatRules.shouldUseToadSageStyle(player, weaponProfile)) {
            return TOAD_SAGE;
        }
        // If the selected id has no registered style, or that style's canUse fails (Hyuga without
        // an active Byakugan, for example), the player gets BASIC_TAIJUTSU.
        CombatStyle selected = get(NYCombatProgression.selectedStyle(player));
        if (selected != null && selected.canUse(player)) {
            return selected;
        }
        return BASIC_TAIJUTSU;
    }

    private CombatStyleRegistry() {
    }
}
