// Stand-in for Mojang's Window: the game window's size and GUI scale (no real window is opened).
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** getWidth (pixels) */
    public int m_85441_() {
        return width;
    }

    /** getHeight (pixels) */
    public int m_85442_() {
        return height;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
