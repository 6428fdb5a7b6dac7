package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.quavivel.item.ItemSenjutsu;

/** Visual calibration (Shift+K) of the active Sage Mode markings: nothing reads a sage calibration, so it shows its title and type. */
public class SageModeCalibrationScreen extends Screen {
    /**
     * Used only for display. The render pass draws its enum name under the title.
     */
    private final ItemSenjutsu.Type type;

    public SageModeCalibrationScreen(ItemSenjutsu.Type type) {
        // The enum name fills the title key's argument, so it appears in the title as well as on
        // its own line.
        super(Component.m_237110_("gui.quavivel.sage_mode_calibration", type.name()));
        this.type = type;
    }

    public static void open(ItemSenjutsu.Type type) {
        Minecraft.m_91087_().m_91152_(new SageModeCalibrationScreen(type));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, 20, 0xFFFFFFFF);
        graphics.m_280137_(f_96547_, type.name(), f_96543_ / 2, 40, 0xFFFFFFFF);
    }
}
