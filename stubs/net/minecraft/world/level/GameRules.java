// Stand-in for Minecraft's GameRules: named boolean rules with defaults, one value set per level.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> f_46133_ = m_46189_("keepInventory", Category.PLAYER, BooleanValue.m_46250_(false));

    private final Map<Key<?>, BooleanValue> values = new HashMap<>();

    public static <T extends BooleanValue> Key<T> m_46189_(String name, Category category, Type<T> type) {
        return new Key<>(name, category, type);
    }

    @SuppressWarnings("unchecked")
    public <T extends BooleanValue> T m_46170_(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> new BooleanValue(k.type.defaultValue));
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    public enum Category {
        PLAYER, UPDATES, MISC, MOBS, SPAWNING, DROPS, CHAT
    }

    public static final class Key<T extends BooleanValue> {
        private final String id;
        private final Category category;
        private final Type<T> type;

        Key(String id, Category category, Type<T> type) {
            this.id = id;
            this.category = category;
            this.type = type;
        }

        public String m_46328_() {
            return id;
        }

        public Category m_46331_() {
            return category;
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

        public void m_46246_(boolean value, net.minecraft.server.MinecraftServer server) {
            this.value = value;
        }
    }
}
