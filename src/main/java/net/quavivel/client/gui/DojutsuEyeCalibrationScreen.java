package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;

/** Eye calibration (K) for the dojutsu in one storage slot, shown on the given eye. */
public class DojutsuEyeCalibrationScreen extends Screen {
    private final int slot;
    private final DojutsuSlotInventory.Eye eye;

    public DojutsuEyeCalibrationScreen(int slot, DojutsuSlotInventory.Eye eye) {
        super(Component.m_237115_("gui.quavivel.dojutsu_eye_calibration"));
        this.slot = slot;
        this.eye = eye;
    }

    public static void open(int slot, DojutsuSlotInventory.Eye eye) {
        Minecraft.m_91087_().m_91152_(new DojutsuEyeCalibrationScreen(slot, eye));
    }

    public int slot() {
        return slot;
    }

    public DojutsuSlotInventory.Eye eye() {
        return eye;
    }

    /** The calibration stored on the stack being edited. */
    public ItemDojutsu.EyeCalibration calibration() {
        Minecraft mc = Minecraft.m_91087_();
        ItemStack stack = mc.f_91074_ == null ? ItemStack.f_41583_ : DojutsuSlotInventory.getStack(mc.f_91074_, slot);
        return ItemDojutsu.getEyeCalibration(stack);
    }
}
