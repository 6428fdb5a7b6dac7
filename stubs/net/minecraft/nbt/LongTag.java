// Stand-in for Minecraft's LongTag: an immutable long value.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    final long value;

    LongTag(long value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return 4;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    long longValue() {
        return value;
    }

    @Override
    int intValue() {
        return (int) value;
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
        return o instanceof LongTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
