// Stand-in for Minecraft's IntArrayTag: an int array value (also how UUIDs are stored).
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Implements only Tag in this stub; Minecraft's IntArrayTag is also a list of IntTag elements with
 * size, get and add.
 */
public final class IntArrayTag implements Tag {
    final int[] values;

    IntArrayTag(int[] values) {
        this.values = values;
    }

    @Override
    public byte m_7060_() {
        return 11;
    }

    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(values.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(other.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                out.append(',');
            }
            out.append(values[i]);
        }
        return out.append(']').toString();
    }
}
