// Stand-in for Minecraft's SynchedEntityData: typed values per entity, ids handed out per class chain; the values go
// to a client's copy of the entity as packed data values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private final Map<Integer, EntityDataAccessor<?>> accessors = new java.util.TreeMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /**
     * The game throws for ids above 254; this stub hands out any id.
     */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (ID_COUNTS) {
            int next = nextId(owner);
            ID_COUNTS.put(owner, next + 1);
            return serializer.m_135021_(next);
        }
    }

    private static int nextId(Class<?> owner) {
        if (ID_COUNTS.containsKey(owner)) {
            return ID_COUNTS.get(owner);
        }
        Class<?> parent = owner.getSuperclass();
        return parent == null || !Entity.class.isAssignableFrom(parent) ? 0 : nextId(parent);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) {
            throw new IllegalArgumentException("Duplicate id value for " + key.id() + " in " + entity.getClass());
        }
        values.put(key.id(), value);
        accessors.put(key.id(), key);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) {
            throw new IllegalStateException("Unknown data key " + key.id() + " for " + entity.getClass());
        }
        return (T) values.get(key.id());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        Object previous = values.put(key.id(), key.serializer().m_7020_(value));
        if (!java.util.Objects.equals(previous, value)) {
            entity.m_7350_(key);
        }
    }

    /** getNonDefaultValues: what the server sends for a client's new copy of the entity (here every value). */
    public java.util.List<DataValue<?>> m_252804_() {
        java.util.List<DataValue<?>> packed = new java.util.ArrayList<>();
        for (EntityDataAccessor<?> key : accessors.values()) {
            packed.add(pack(key));
        }
        return packed;
    }

    private <T> DataValue<T> pack(EntityDataAccessor<T> key) {
        return new DataValue<>(key.id(), key.serializer(), m_135370_(key));
    }

    /** assignValues: a client's copy takes the values the server sent; each change is told to the entity. */
    public void m_135356_(java.util.List<DataValue<?>> packed) {
        for (DataValue<?> value : packed) {
            assign(value);
        }
    }

    private <T> void assign(DataValue<T> value) {
        // The game throws when the sent serializer differs from the defined one; there is no such
        // check here.
        m_135381_(value.serializer().m_135021_(value.id()), value.value());
    }

    /** One packed value: its id, serializer and value. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }
}
