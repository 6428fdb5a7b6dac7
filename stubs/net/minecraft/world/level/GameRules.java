// Stand-in for Minecraft's GameRules: named boolean rules with defaults, one value set per level, holding the rules
// registered before the level was made.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRules {
    /** Every rule registered so far; a level's rules are made from the rules registered by then. */
    private static final List<Key<?>> REGISTERED = new ArrayList<>();

    public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> f_46133_ = m_46189_("keepInventory", Category.PLAYER, BooleanValue.m_46250_(false));

    private final Map<Key<?>, BooleanValue> values = new HashMap<>();

    public GameRules() {
        for (Key<?> key : REGISTERED) {
            values.put(key, new BooleanValue(key.type.defaultValue));
        }
    }

    /**
     * The name is dropped, so a repeated name adds a key; the game throws.
     */
    public static <T extends BooleanValue> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(type);
        REGISTERED.add(key);
        return key;
    }

    /** getRule: null for a rule that was not registered before these rules were made, as in the game. */
    @SuppressWarnings("unchecked")
    public <T extends BooleanValue> T m_46170_(Key<T> key) {
        return (T) values.get(key);
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    public enum Category {
        PLAYER, UPDATES, MISC, MOBS, SPAWNING, DROPS, CHAT
    }

    public static final class Key<T extends BooleanValue> {
        private final Type<T> type;

        Key(Type<T> type) {
            this.type = type;
        }
    }

    public static final class Type<T extends BooleanValue> {
        private final boolean defaultValue;

        Type(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(defaultValue);
        }

        public boolean m_46223_() {
            return value;
        }

        /**
         * Ignores server; the game's change callback never runs here.
         */
        public void m_46246_(boolean value, net.minecraft.server.MinecraftServer server) {
            this.value = value;
        }
    }
}
