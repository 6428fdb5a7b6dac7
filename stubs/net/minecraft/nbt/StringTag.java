// Stand-in for Minecraft's StringTag: an immutable string value.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    final String value;

    StringTag(String value) {
        this.value = Objects.requireNonNull(value, "Null string not allowed");
    }

    @Override
    public byte m_7060_() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    @Override
    public String m_7916_() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /** Double-quoted SNBT string with backslash and quote escaped. */
    static String quote(String text) {
        // Always uses double quotes; Minecraft switches to single quotes when a double quote is
        // the first quote character in the text.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }
}
