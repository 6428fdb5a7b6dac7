// Stand-in for Minecraft's Tag: common interface of every NBT value (type id, deep copy, text form).
package net.minecraft.nbt;

public interface Tag {
    /** TAG_COMPOUND: the type id of a compound. */
    int f_178203_ = 10;

    /** getId: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte m_7060_();

    /** copy: deep copy (immutable value tags may return themselves). */
    Tag m_6426_();

    /** getAsString: SNBT-like text; a StringTag returns its raw value. */
    default String m_7916_() {
        return toString();
    }
}
