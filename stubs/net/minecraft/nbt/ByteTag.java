// Stand-in for Minecraft's ByteTag: an immutable byte value (also used for booleans).
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    final byte value;

    ByteTag(byte value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return 1;
    }

    @Override
    public ByteTag m_6426_() {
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
    byte byteValue() {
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
        return o instanceof ByteTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
