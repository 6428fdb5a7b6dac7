/*
 * Runs the dojutsu wheel as hold-to-open: pressing the wheel key opens it, and releasing it
 * selects the hovered storage slot for the active eye and closes it. While the wheel is open, left
 * and right clicks are kept from the game and turned into slot messages for the server. Both
 * handlers share the open state and the hovered entry in DojutsuWheelState, and each recomputes
 * the hovered entry before reading it.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.V6Bootstrap;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.client.DojutsuWheelState;
import net.quavivel.network.DojutsuSlotActionMessage;

import org.lwjgl.glfw.GLFW;

/**
 * Key handling for the Dojutsu Wheel: left-click/right-click assigns storage slots as left/right
 * items, or clears the matching side when the hovered item is Normal Eye.
 */
public final class DojutsuWheelKeys {
    private static final String CATEGORY = "key.categories." + V6Bootstrap.MOD_ID + ".dojutsu";
    public static final KeyMapping WHEEL = new KeyMapping(
            "key." + V6Bootstrap.MOD_ID + ".dojutsu_wheel",
            InputConstants.Type.KEYSYM,
            258, // Tab
            CATEGORY
    );

    /**
     * Key state from the previous tick; opening needs a change from up to down.
     */
    private static boolean wasDown;

    private DojutsuWheelKeys() {
    }

    /**
     * Highest priority with receiveCanceled makes this run before other handlers, and even after
     * another handler has canceled the click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void mouse(InputEvent.MouseButton.Pre event) {
        if (!DojutsuWheelState.isOpen()) {
            return;
        }
        int button = event.getButton();
        if (button != 0 && button != 1) {
            return;
        }

        // Canceled before the action check, so both the press and the release of buttons 0 and 1
        // are kept from the game while the wheel is open.
        event.setCanceled(true);
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            DojutsuWheelState.close();
            return;
        }
        // A click that handlePageClick consumes does not also assign a slot.
        if (DojutsuWheelState.handlePageClick(mc)) {
            return;
        }

        DojutsuWheelState.computeHovered(mc);
        DojutsuWheelState.Entry entry = DojutsuWheelState.getHoveredEntry();
        if (entry == null) {
            return;
        }

        // Button 1 is the right side; the only other button that reaches this point is 0, the left
        // side.
        boolean right = button == 1;
        DojutsuSlotActionMessage.Action action;
        if (entry.normalEye()) {
            action = right ? DojutsuSlotActionMessage.Action.CLEAR_RIGHT_SLOT : DojutsuSlotActionMessage.Action.CLEAR_LEFT_SLOT;
        } else {
            action = right ? DojutsuSlotActionMessage.Action.SET_RIGHT_SLOT : DojutsuSlotActionMessage.Action.SET_LEFT_SLOT;
        }
        V6Network.CHANNEL.sendToServer(new DojutsuSlotActionMessage(action, entry.storageSlot()));

        DojutsuWheelState.setFeedback(entry.normalEye()
                ? Component.m_237115_("chattext.quavivel.dojutsu_slot.normal_eye")
                : Component.m_237113_((right ? "RIGHT: " : "LEFT: ") + entry.name().getString()));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        boolean down = WHEEL.m_90857_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            if (DojutsuWheelState.isOpen()) {
                DojutsuWheelState.close();
            }
            // wasDown still follows the key here, so a key held while the wheel cannot open does
            // not open it when the blocking condition clears.
            wasDown = down;
            return;
        }

        if (down && !wasDown && DojutsuWheelState.canOpen(mc)) {
            DojutsuWheelState.open();
        }

        if (DojutsuWheelState.isOpen()) {
            DojutsuWheelState.computeHovered(mc);
            // Keep the attack and use keys released while the wheel is open.
            mc.f_91066_.f_92096_.m_7249_(false);
            mc.f_91066_.f_92095_.m_7249_(false);
            // Letting go of the key closes the wheel; on the tick it opens the key is down, so
            // opening never selects at once. A hovered Normal Eye, or no hovered entry, closes the
            // wheel without a message.
            if (!down) {
                DojutsuWheelState.Entry entry = DojutsuWheelState.getHoveredEntry();
                if (entry != null && !entry.normalEye()) {
                    V6Network.CHANNEL.sendToServer(new DojutsuSlotActionMessage(
                            DojutsuSlotActionMessage.Action.SELECT_SLOT_FOR_ACTIVE_EYE,
                            entry.storageSlot()
                    ));
                }
                DojutsuWheelState.close();
            }
        }
        wasDown = down;
    }

    public static final class Registration {
        private Registration() {
        }
    }
}
