// Stand-in for Minecraft's DoubleTag: an immutable double value (int and long reads floor it).
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    final double value;

    DoubleTag(double value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return 6;
    }

    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    long longValue() {
        return (long) Math.floor(value);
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
        return (float) value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
