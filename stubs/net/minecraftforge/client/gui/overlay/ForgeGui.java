// Stand-in for Forge's ForgeGui: the in-game HUD; each frame it draws every registered overlay in order, each between
// RenderGuiOverlayEvent.Pre (cancelling skips it) and Post, unless the HUD is hidden.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class ForgeGui {
    private final Minecraft minecraft;
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
        // The vanilla hotbar comes first, as Forge lists the vanilla overlays before the mods' ones: its 182x22 strip.
        overlays.add(new NamedGuiOverlay(new ResourceLocation("minecraft", "hotbar"),
                (gui, graphics, partialTick, width, height) ->
                        graphics.m_280509_(width / 2 - 91, height - 22, width / 2 + 91, height, 0x80000000)));
    }

    /** The overlays in drawing order, as RegisterGuiOverlaysEvent filled them. */
    public List<NamedGuiOverlay> overlays() {
        return overlays;
    }

    /** render */
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        if (minecraft.f_91066_.f_92062_) {
            return;
        }
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        for (NamedGuiOverlay overlay : overlays) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics, partialTick, overlay))) {
                continue;
            }
            overlay.overlay().render(this, graphics, partialTick, width, height);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics, partialTick, overlay));
        }
    }
}
