// Stand-in for Minecraft's MouseHandler: a button event first goes through Forge's InputEvent.MouseButton.Pre
// (cancelling it swallows the button), then, with no screen open, sets and clicks the mappings on that button; with a
// screen open a press goes to it at the cursor in scaled GUI pixels.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** onPress(window, button, action, modifiers) */
    public void m_91530_(long window, int button, int action, int modifiers) {
        // No InputEvent.MouseButton.Post is posted, and a release never reaches the open screen,
        // unlike Minecraft with Forge.
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers))) {
            return;
        }
        boolean press = action == GLFW.GLFW_PRESS;
        InputConstants.Key mapped = InputConstants.Type.MOUSE.m_84895_(button);
        if (!press) {
            KeyMapping.m_90837_(mapped, false);
        } else if (minecraft.f_91080_ == null) {
            KeyMapping.m_90837_(mapped, true);
            KeyMapping.m_90835_(mapped);
        } else {
            com.mojang.blaze3d.platform.Window screen = minecraft.m_91268_();
            minecraft.f_91080_.m_6375_(xpos * screen.m_85445_() / screen.m_85441_(), ypos * screen.m_85446_() / screen.m_85442_(), button);
        }
    }

    /** onMove(window, x, y): the cursor position in window pixels. */
    public void m_91561_(long window, double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    /** xpos */
    public double m_91589_() {
        return xpos;
    }

    /** ypos */
    public double m_91594_() {
        return ypos;
    }
}
