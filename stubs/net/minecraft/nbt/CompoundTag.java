// Stand-in for Minecraft's CompoundTag: a string-keyed map of tags with Minecraft's typed getters and putters.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    /**
     * Entries keep insertion order here, so getAllKeys and the binary form follow put order;
     * Minecraft's HashMap gives no fixed order.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte m_7060_() {
        return 10;
    }

    /** copy: deep copy of every entry. */
    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            copy.tags.put(entry.getKey(), entry.getValue().m_6426_());
        }
        return copy;
    }

    /** put: stores the tag itself (not a copy) and returns the previous one. */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    /** putByte */
    public void m_128344_(String key, byte value) {
        tags.put(key, new ByteTag(value));
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    /** putFloat */
    public void m_128350_(String key, float value) {
        tags.put(key, new FloatTag(value));
    }

    /** putDouble */
    public void m_128347_(String key, double value) {
        tags.put(key, new DoubleTag(value));
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    /** putBoolean: stored as a byte 1 or 0. */
    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag(value ? (byte) 1 : (byte) 0));
    }

    /** putIntArray: keeps the given array (not a copy), as Minecraft does. */
    public void m_128385_(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    /** putUUID: four ints, most significant bits first. */
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** hasUUID: an int array of exactly four ints is stored under the key. */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.values.length == 4;
    }

    /** getUUID: fails like Minecraft when the key does not hold a four-int array. */
    public UUID m_128342_(String key) {
        Tag tag = tags.get(key);
        if (!(tag instanceof IntArrayTag array)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be an int array, but found " + tag);
        }
        int[] v = array.values;
        if (v.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + v.length + ".");
        }
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    /** contains(key): any tag is stored under the key. */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type): the stored tag has that type id; 99 matches any number tag (ids 1 to 6). */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        int id = tag.m_7060_();
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag number ? number : null;
    }

    /** getByte: 0 when missing or not a number. */
    public byte m_128445_(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.byteValue();
    }

    /** getInt: 0 when missing or not a number. */
    public int m_128451_(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.intValue();
    }

    /** getLong: 0 when missing or not a number. */
    public long m_128454_(String key) {
        NumericTag n = number(key);
        return n == null ? 0L : n.longValue();
    }

    /** getFloat: 0 when missing or not a number. */
    public float m_128457_(String key) {
        NumericTag n = number(key);
        return n == null ? 0.0F : n.floatValue();
    }

    /** getDouble: 0 when missing or not a number. */
    public double m_128459_(String key) {
        NumericTag n = number(key);
        return n == null ? 0.0D : n.doubleValue();
    }

    /** getBoolean: the byte value is not 0. */
    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    /** getString: "" when missing or not a string. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag string ? string.value : "";
    }

    /** getIntArray: the stored array itself, or a new empty array when missing or another type. */
    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag array ? array.values : new int[0];
    }

    /** getCompound: the stored compound itself, or a new empty one (not stored) when missing or another type. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /**
     * getList: the stored list itself; a new empty list (not stored) when missing, not a list, or a
     * non-empty list whose elements are of another type.
     */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list) {
            if (!list.isEmpty() && list.elementType() != elementType) {
                return new ListTag();
            }
            return list;
        }
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Keys are written in stored order; Minecraft's text form sorts them first.
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            String key = entry.getKey();
            out.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.quote(key));
            out.append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }

    /** get: the tag stored under the key, or null. */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** getAllKeys */
    public java.util.Set<String> m_128431_() {
        return tags.keySet();
    }
}
