package net.quavivel.combat.progression;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/** The styles a player can pick in the skill tree, in display order. */
public final class TaijutsuStyleTree {
    /**
     * Insertion order is kept, so the order of the add calls below is the order all() yields.
     */
    private static final Map<String, TaijutsuStyleDefinition> STYLES = new LinkedHashMap<>();

    static {
        add("basic_taijutsu", false, 0, true, "");
        add("rock_lee", false, 0, false, TaijutsuSkill.ROCK_LEE_STYLE.id());
        add("naruto", false, 0, false, TaijutsuSkill.NARUTO_STYLE.id());
        // Hyuga usability comes from HyugaEligibility; buying the skill selects it and hands out
        // the Taijutsu item.
        add("hyuga", false, 0, false, TaijutsuSkill.HYUGA_STYLE.id());
        // The two-tails host fights like the cat without buying anything.
        add("matatabi", false, 2, true, "");
        // Uchiha is decided by clan alone.
        add("uchiha", false, 0, false, "");
        add("eight_gates", true, 0, false, "");
    }

    public static boolean exists(String id) {
        return id != null && STYLES.containsKey(id);
    }

    @Nullable
    public static TaijutsuStyleDefinition get(String id) {
        return id == null ? null : STYLES.get(id);
    }

    /**
     * Returns the first style, in table order, whose unlock skill equals skillId.
     */
    @Nullable
    public static TaijutsuStyleDefinition byUnlockSkill(String skillId) {
        // Blank ids are turned away first, so styles registered with an empty unlock skill can
        // never be found this way.
        if (skillId == null || skillId.isBlank()) {
            return null;
        }
        for (TaijutsuStyleDefinition style : STYLES.values()) {
            if (skillId.equals(style.unlockSkill())) {
                return style;
            }
        }
        return null;
    }

    /**
     * The view is read-only, so callers cannot change the table.
     */
    public static Iterable<TaijutsuStyleDefinition> all() {
        return Collections.unmodifiableCollection(STYLES.values());
    }

    /**
     * The title is the translation key "taijutsu_style.quavivel." plus the id, so a new id needs a
     * matching language entry.
     */
    private static void add(String id, boolean future, int tails, boolean byDefault, String unlockSkill) {
        STYLES.put(id, new TaijutsuStyleDefinition(id, Component.m_237115_("taijutsu_style.quavivel." + id), future, tails, byDefault, unlockSkill));
    }

    private TaijutsuStyleTree() {
    }
}
