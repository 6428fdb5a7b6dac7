/*
 * Draws a client-side chakra bar near the bottom of the screen after each overlay render, using
 * the values last passed to update; the static fields are the state shared by the two methods.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.V6Bootstrap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = V6Bootstrap.MOD_ID, value = Dist.CLIENT)
public final class ChakraHud {
    private static int current;
    private static int maximum = 100;
    private static boolean visible;

    /**
     * Clamping maximum to at least 1 keeps the ratio in render from dividing by zero; current
     * never goes below 0.
     */
    public static void update(int newCurrent, int newMaximum, boolean newVisible) {
        current = Math.max(0, newCurrent);
        maximum = Math.max(1, newMaximum);
        visible = newVisible;
    }

    @SubscribeEvent
    public static void render(RenderGuiOverlayEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!visible || minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        // The bar is 182 pixels wide but shrinks to leave 6 pixels on each side on narrow screens:
        // a screen 150 wide gives width 138 and x 6.
        int width = Math.min(182, screenWidth - 12);
        int x = (screenWidth - width) / 2;
        int y = screenHeight - 35;
        // The ratio is capped at 1 so an overfull value cannot overrun the track; width 182,
        // current 50 and maximum 100 give round(178 × 0.5) = 89.
        int fill = Math.round((width - 4) * Math.min(1.0F, current / (float) maximum));
        graphics.m_280509_(x, y, x + width, y + 10, 0xDD090B18);
        graphics.m_280509_(x + 2, y + 2, x + width - 2, y + 8, 0xFF181A2B);
        // With zero fill, only the frame and the track are drawn; the second band covers the top
        // two of the fill's six pixel rows.
        if (fill > 0) {
            graphics.m_280509_(x + 2, y + 2, x + 2 + fill, y + 8, 0xFF415DFF);
            graphics.m_280509_(x + 2, y + 2, x + 2 + fill, y + 4, 0xFF8FA6FF);
        }
        String label = "Chakra " + current + "/" + maximum;
        graphics.m_280137_(minecraft.f_91062_, label, screenWidth / 2, y - 9, 0xFFFFFFFF);
    }

    private ChakraHud() {
    }
}
