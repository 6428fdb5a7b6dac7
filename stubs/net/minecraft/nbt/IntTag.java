// Stand-in for Minecraft's IntTag: an immutable int value.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    final int value;

    IntTag(int value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return 3;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    long longValue() {
        return value;
    }

    @Override
    int intValue() {
        return value;
    }

    @Override
    double doubleValue() {
        return value;
    }

    @Override
    float floatValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
