package net.quavivel.client.gui;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.network.DojutsuEyeCalibrationMessage;
import net.quavivel.network.QuavivelNetwork;

/**
 * Eye calibration (K) for the dojutsu in one storage slot, shown on the given eye: offset X, offset Y and scale of the
 * stored stack, each with a - and a + button that step it within the range ItemDojutsu.getEyeCalibration reads. Each
 * step is sent to the server, which stores it on the stack and syncs it back.
 */
public class DojutsuEyeCalibrationScreen extends Screen {
    /**
     * AXES, MIN, MAX and the values array share one index order (X, Y, scale). All of them must
     * stay in step.
     */
    private static final String[] AXES = {"X", "Y", "Scale"};
    private static final float[] MIN = {-1.0F, -1.0F, 0.5F};
    private static final float[] MAX = {1.0F, 1.0F, 1.5F};
    /**
     * One click moves a value by 0.1, for example scale 1.0 to 1.1, kept within that axis's MIN
     * and MAX.
     */
    private static final float STEP = 0.1F;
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

    /**
     * Read again on every use, so the screen shows whatever the server last synced. Empty when
     * there is no local player.
     */
    private ItemStack stack() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ == null ? ItemStack.f_41583_ : DojutsuSlotInventory.getStack(mc.f_91074_, slot);
    }

    /** The calibration stored on the stack being edited, as offset X, offset Y and scale. */
    private float[] calibration() {
        ItemDojutsu.EyeCalibration calibration = ItemDojutsu.getEyeCalibration(stack());
        return new float[] {calibration.offsetX(), calibration.offsetY(), calibration.scale()};
    }

    /**
     * Rows are 24 pixels apart around mid-height. On a 240-high screen they sit at y 90, 114 and
     * 138.
     */
    private int rowY(int axis) {
        return f_96544_ / 2 - 30 + axis * 24;
    }

    @Override
    protected void m_7856_() {
        for (int axis = 0; axis < AXES.length; axis++) {
            // A copy of the loop index, because the lambda needs an effectively final value.
            int stepped = axis;
            m_142416_(Button.m_253074_(Component.m_237113_("-" + AXES[axis]), button -> step(stepped, -STEP))
                    .m_252987_(f_96543_ / 2 - 90, rowY(axis), 40, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("+" + AXES[axis]), button -> step(stepped, STEP))
                    .m_252987_(f_96543_ / 2 + 50, rowY(axis), 40, 20).m_253136_());
        }
    }

    /**
     * Starts from the values stored on the stack, not from any local state, so each click builds
     * on the last synced calibration.
     */
    private void step(int axis, float delta) {
        float[] values = calibration();
        // Clamped, so a click at a bound sends the bound again. For example, X at 1.0 plus 0.1
        // stays 1.0.
        values[axis] = Mth.m_14036_(values[axis] + delta, MIN[axis], MAX[axis]);
        // All three values go out together, so the message carries the whole calibration and not
        // just the changed axis.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new DojutsuEyeCalibrationMessage(slot, values[0], values[1], values[2]));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, rowY(0) - 30, 0xFFFFFFFF);
        graphics.m_280137_(f_96547_, Component.m_237110_("gui.quavivel.dojutsu_eye_calibration.eye_" + eye.name().toLowerCase(Locale.ROOT),
                stack().m_41786_()).getString(), f_96543_ / 2, rowY(0) - 18, 0xFFAAAAAA);
        float[] values = calibration();
        for (int axis = 0; axis < AXES.length; axis++) {
            // One decimal with a dot in every locale. For example, a stored 0.30000001 prints as
            // "0.3".
            graphics.m_280137_(f_96547_, String.format(Locale.ROOT, "%s %.1f", AXES[axis], values[axis]), f_96543_ / 2, rowY(axis) + 6, 0xFFFFFFFF);
        }
        // Called last, so the buttons are drawn over the labels.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
