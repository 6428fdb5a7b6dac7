// Stand-in for Minecraft's FloatTag: an immutable float value (int reads floor it, long reads truncate).
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    final float value;

    FloatTag(float value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return 5;
    }

    @Override
    public FloatTag m_6426_() {
        return this;
    }

    @Override
    long longValue() {
        return (long) value;
    }

    @Override
    int intValue() {
        return (int) Math.floor(value);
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
        return o instanceof FloatTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
