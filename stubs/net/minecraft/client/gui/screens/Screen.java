// Stand-in for Minecraft's Screen: a GUI screen with a title, shown through Minecraft.setScreen, which sizes it to the
// scaled window and lets it add its widgets; it draws them, hands them left clicks, and Escape closes it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    /** minecraft, font, width, height: set by init */
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<Button> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** hasShiftDown: either shift key held. */
    public static boolean m_96638_() {
        return com.mojang.blaze3d.platform.InputConstants.m_84830_(0L, 340)
                || com.mojang.blaze3d.platform.InputConstants.m_84830_(0L, 344);
    }

    /** init(minecraft, width, height): sized to the scaled window, then the screen's own init adds its widgets. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** addRenderableWidget */
    protected <T extends Button> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** render: the widgets */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Button widget : widgets) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** mouseClicked: the first widget that takes the click */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (Button widget : widgets) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /** keyPressed: Escape closes the screen */
    public boolean m_7933_(int key, int scancode, int modifiers) {
        // Escape always closes here; Minecraft asks shouldCloseOnEsc first and moves focus with
        // Tab.
        if (key == 256) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** hasControlDown: either control key held. */
    public static boolean m_96637_() {
        // The Ctrl keys on every platform; Minecraft checks the Command keys instead on macOS.
        return com.mojang.blaze3d.platform.InputConstants.m_84830_(0L, 341)
                || com.mojang.blaze3d.platform.InputConstants.m_84830_(0L, 345);
    }
}
