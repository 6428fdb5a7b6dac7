// Stand-in for Minecraft's KeyboardHandler: a GLFW key event updates the keyboard state and, with no screen open,
// sets and clicks the key mappings on that key (a release always lifts them); with a screen open the press goes to it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** keyPress(window, key, scancode, action, modifiers) */
    public void m_90893_(long window, int key, int scancode, int action, int modifiers) {
        // Function keys such as F1 get no special handling here, unlike Minecraft.
        boolean press = action != GLFW.GLFW_RELEASE;
        InputConstants.recordKey(key, press);
        InputConstants.Key mapped = InputConstants.Type.KEYSYM.m_84895_(key);
        if (!press) {
            KeyMapping.m_90837_(mapped, false);
        } else if (minecraft.f_91080_ == null) {
            KeyMapping.m_90837_(mapped, true);
            if (action == GLFW.GLFW_PRESS) {
                KeyMapping.m_90835_(mapped);
            }
        } else {
            minecraft.f_91080_.m_7933_(key, scancode, modifiers);
        }
    }
}
