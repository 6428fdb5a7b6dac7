// Stand-in for Minecraft's ListTag: an ordered list of tags that all share one type id.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    /** Element type id; 0 while the list has no fixed type yet. */
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), (byte) 0);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    byte elementType() {
        return type;
    }

    @Override
    public byte m_7060_() {
        return 9;
    }

    /** copy: deep copy of every element, keeping the element type. */
    @Override
    public ListTag m_6426_() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag tag : list) {
            copy.add(tag.m_6426_());
        }
        return new ListTag(copy, type);
    }

    /** getCompound(index): the element itself, or a new empty compound when out of range or not a compound. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    /** Fixes the element type on the first element; false if the tag does not fit the list. */
    private boolean acceptType(Tag tag) {
        byte id = tag.m_7060_();
        if (id == 0) {
            return false;
        }
        if (type == 0) {
            type = id;
            return true;
        }
        return type == id;
    }

    private UnsupportedOperationException typeMismatch(Tag tag) {
        return new UnsupportedOperationException(
                "Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        Tag old = list.get(index);
        if (!acceptType(tag)) {
            throw typeMismatch(tag);
        }
        list.set(index, tag);
        return old;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!acceptType(tag)) {
            throw typeMismatch(tag);
        }
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) {
            type = 0;
        }
        return old;
    }

    @Override
    public void clear() {
        list.clear();
        type = 0;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ListTag other && list.equals(other.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                out.append(',');
            }
            out.append(list.get(i));
        }
        return out.append(']').toString();
    }

    /** getString(index): the string element's text, or "" when out of range or not a string. */
    public String m_128778_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag string ? string.m_7916_() : "";
    }
}
