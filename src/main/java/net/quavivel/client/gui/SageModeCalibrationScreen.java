package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.quavivel.item.ItemSenjutsu;

/** Visual calibration (Shift+K) of the active Sage Mode markings. */
public class SageModeCalibrationScreen extends Screen {
    private final ItemSenjutsu.Type type;

    public SageModeCalibrationScreen(ItemSenjutsu.Type type) {
        super(Component.m_237110_("gui.quavivel.sage_mode_calibration", type.name()));
        this.type = type;
    }

    public static void open(ItemSenjutsu.Type type) {
        Minecraft.m_91087_().m_91152_(new SageModeCalibrationScreen(type));
    }

    public ItemSenjutsu.Type type() {
        return type;
    }
}
