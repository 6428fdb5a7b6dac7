package net.quavivel.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.item.ItemJutsu;

/**
 * Draws the open radial menus: one labelled box per entry around the screen centre, clockwise from 12 o'clock where
 * RadialMenu looks for the hovered one (highlighted), and the last feedback line. The dojutsu wheel shows the entries of
 * its current page and the page number, and hides the crosshair while it is open; the jutsu wheel shows the jutsus of
 * the held item, the pouch the jutsu items it would swap in. Registered by V6NydoClient (overlays above all, and this
 * class on the Forge bus).
 */
public final class DojutsuWheelOverlay {
    private static final ResourceLocation CROSSHAIR = new ResourceLocation("minecraft", "crosshair");
    private static final int RADIUS = 60;
    private static final int BOX_HALF_WIDTH = 30;
    private static final int BOX_HALF_HEIGHT = 7;

    /**
     * Only the current page's entries are passed in, so the hovered index counts from the start of
     * the page, as computeHovered does.
     */
    public static final IGuiOverlay DOJUTSU_WHEEL = (gui, graphics, partialTick, width, height) -> {
        if (!DojutsuWheelState.isOpen()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        drawWheel(graphics, width, height, DojutsuWheelState.pageEntries().stream().map(DojutsuWheelState.Entry::name).toList(),
                DojutsuWheelState.getHovered(), DojutsuWheelState.getFeedback());
        // The page counter is drawn at the centre, and only when a second page exists.
        if (DojutsuWheelState.pageCount() > 1) {
            graphics.m_280137_(mc.f_91062_, (DojutsuWheelState.getPage() + 1) + "/" + DojutsuWheelState.pageCount(),
                    width / 2, height / 2 - mc.f_91062_.f_92710_ / 2, 0xFFAAAAAA);
        }
    };

    public static final IGuiOverlay JUTSU_WHEEL = (gui, graphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Drawing needs the held stack to still be an ItemJutsu.Base. If it is swapped away, the
        // wheel stays open but draws nothing.
        if (JutsuWheelState.isOpen() && JutsuWheelState.heldStack(mc).m_41720_() instanceof ItemJutsu.Base jutsu) {
            List<Component> names = new ArrayList<>();
            for (int i = 0; i < JutsuWheelState.jutsuCount(mc); i++) {
                names.add(jutsu.getJutsuName(i));
            }
            drawWheel(graphics, width, height, names, JutsuWheelState.getHovered(), JutsuWheelState.getFeedback());
        }
    };

    public static final IGuiOverlay JUTSU_POUCH = (gui, graphics, partialTick, width, height) -> {
        if (JutsuPouchState.isOpen()) {
            drawWheel(graphics, width, height, JutsuPouchState.pouchStacks(Minecraft.m_91087_()).stream().map(ItemStack::m_41786_).toList(),
                    JutsuPouchState.getHovered(), null);
        }
    };

    private DojutsuWheelOverlay() {
    }

    private static void drawWheel(GuiGraphics graphics, int width, int height, List<Component> names, int hovered, Component feedback) {
        Minecraft mc = Minecraft.m_91087_();
        int cx = width / 2;
        int cy = height / 2;
        for (int i = 0; i < names.size(); i++) {
            // Box i sits at 360*i/n degrees, clockwise from 12 o'clock, the same origin and order
            // RadialMenu.sector uses, so the indices match. Sector choice depends only on the
            // angle, so GUI scale does not change which box is hovered. An empty list never enters
            // the loop, so n is never zero in the division.
            double angle = Math.toRadians(360.0D * i / names.size());
            int x = cx + (int) Math.round(Math.sin(angle) * RADIUS);
            // Screen y grows downward, so cos is subtracted to put angle 0 above the centre. With
            // four entries, i = 1 lands at (cx + 60, cy).
            int y = cy - (int) Math.round(Math.cos(angle) * RADIUS);
            // A hovered value of -1 matches no box.
            int colour = i == hovered ? 0xC0B01010 : 0x90000000;
            graphics.m_280509_(x - BOX_HALF_WIDTH, y - BOX_HALF_HEIGHT, x + BOX_HALF_WIDTH, y + BOX_HALF_HEIGHT, colour);
            graphics.m_280137_(mc.f_91062_, names.get(i).getString(), x, y - mc.f_91062_.f_92710_ / 2, 0xFFFFFFFF);
        }
        if (feedback != null) {
            // The feedback line sits below the ring at RADIUS plus one box height, which is cy +
            // 74.
            graphics.m_280137_(mc.f_91062_, feedback.getString(), cx, cy + RADIUS + 2 * BOX_HALF_HEIGHT, 0xFFFFFF55);
        }
    }

    @SubscribeEvent
    public static void hideCrosshair(RenderGuiOverlayEvent.Pre event) {
        // Only the dojutsu wheel hides the crosshair; the jutsu wheel and the pouch leave it
        // drawn.
        if (DojutsuWheelState.isOpen() && CROSSHAIR.equals(event.getOverlay().id())) {
            event.setCanceled(true);
        }
    }
}
