// Stand-in for Minecraft's Font: measures text as the default font's 6-pixel glyph advance (nothing is drawn).
package net.minecraft.client.gui;

public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        // Every character counts 6 wide; Minecraft's font measures each glyph.
        return text.length() * 6;
    }
}
