// Stand-in for Minecraft's ChatFormatting: the legacy text colours/formats the mod uses.
package net.minecraft;

/**
 * Only these values; Minecraft's enum has every colour, more formats and RESET.
 */
public enum ChatFormatting {
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    BOLD('l');

    private final char code;
    private final boolean format;
    private final Integer color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.format = false;
        this.color = color;
    }

    ChatFormatting(char code) {
        this.code = code;
        this.format = true;
        this.color = null;
    }

    /** isFormat: a style flag such as bold, not a colour. */
    public boolean m_126661_() {
        return this.format;
    }

    /** isColor */
    public boolean m_126664_() {
        return this.color != null;
    }

    /** The legacy section-sign code, e.g. "\u00a75". */
    @Override
    public String toString() {
        return "\u00a7" + this.code;
    }
}
