// Stand-in for Minecraft's NumericTag: base of the number tags, with Minecraft's conversions between them.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    abstract long longValue();

    abstract int intValue();

    abstract double doubleValue();

    abstract float floatValue();

    /** Low 8 bits of the int value, as Minecraft's getAsByte does for the wider types. */
    byte byteValue() {
        return (byte) (intValue() & 255);
    }
}
