package net.quavivel.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Draws the open dojutsu wheel: one labelled box per entry of the current page around the screen centre (the hovered
 * one highlighted), the page number and the last feedback line. The crosshair is hidden while it is open.
 * Registered by V6NydoClient (overlay above all, and this class on the Forge bus).
 */
public final class DojutsuWheelOverlay {
    private static final ResourceLocation CROSSHAIR = new ResourceLocation("minecraft", "crosshair");
    private static final int RADIUS = 60;
    private static final int BOX_HALF_WIDTH = 30;
    private static final int BOX_HALF_HEIGHT = 7;

    public static final IGuiOverlay DOJUTSU_WHEEL = (gui, graphics, partialTick, width, height) -> {
        if (!DojutsuWheelState.isOpen()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        int cx = width / 2;
        int cy = height / 2;
        List<DojutsuWheelState.Entry> entries = DojutsuWheelState.pageEntries();
        for (int i = 0; i < entries.size(); i++) {
            double angle = Math.toRadians(360.0D * i / entries.size());
            int x = cx + (int) Math.round(Math.sin(angle) * RADIUS);
            int y = cy - (int) Math.round(Math.cos(angle) * RADIUS);
            int colour = i == DojutsuWheelState.getHovered() ? 0xC0B01010 : 0x90000000;
            graphics.m_280509_(x - BOX_HALF_WIDTH, y - BOX_HALF_HEIGHT, x + BOX_HALF_WIDTH, y + BOX_HALF_HEIGHT, colour);
            graphics.m_280137_(mc.f_91062_, entries.get(i).name().getString(), x, y - mc.f_91062_.f_92710_ / 2, 0xFFFFFFFF);
        }
        if (DojutsuWheelState.pageCount() > 1) {
            graphics.m_280137_(mc.f_91062_, (DojutsuWheelState.getPage() + 1) + "/" + DojutsuWheelState.pageCount(),
                    cx, cy - mc.f_91062_.f_92710_ / 2, 0xFFAAAAAA);
        }
        Component feedback = DojutsuWheelState.getFeedback();
        if (feedback != null) {
            graphics.m_280137_(mc.f_91062_, feedback.getString(), cx, cy + RADIUS + 2 * BOX_HALF_HEIGHT, 0xFFFFFF55);
        }
    };

    private DojutsuWheelOverlay() {
    }

    @SubscribeEvent
    public static void hideCrosshair(RenderGuiOverlayEvent.Pre event) {
        if (DojutsuWheelState.isOpen() && CROSSHAIR.equals(event.getOverlay().id())) {
            event.setCanceled(true);
        }
    }
}
