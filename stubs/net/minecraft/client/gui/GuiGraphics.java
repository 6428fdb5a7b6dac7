// Stand-in for Minecraft's GuiGraphics: records the rectangles it is asked to fill (nothing is drawn); the pose stack keeps real matrices.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<Fill> fills = new ArrayList<>();

    /** A filled rectangle as asked, colour in ARGB. */
    public record Fill(int x1, int y1, int x2, int y2, int argb) {
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** fill(x1, y1, x2, y2, argb) */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), argb));
    }

    /** A line of text as asked: its left edge, top and colour. */
    public record Text(String text, int x, int y, int argb) {
    }

    private final List<Text> texts = new ArrayList<>();

    /** drawCenteredString(font, text, centreX, y, colour): the text's left edge is half its width left of centreX */
    public void m_280137_(Font font, String text, int centerX, int y, int argb) {
        texts.add(new Text(text, centerX - font.m_92895_(text) / 2, y, argb));
    }

    public List<Text> texts() {
        return texts;
    }

    /** flush: pending draws would be sent to the GPU here; the stand-in keeps none pending */
    public void m_280262_() {
    }

    public List<Fill> fills() {
        return fills;
    }
}
