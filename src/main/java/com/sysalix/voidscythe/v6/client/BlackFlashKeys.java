/*
 * Samples the ctrl key each client tick and sends a BlackFlashCtrlMessage only when its state
 * differs from the last one sent, so the server gets one message per press and one per release,
 * not one per tick.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.network.BlackFlashCtrlMessage;
import com.sysalix.voidscythe.v6.network.V6Network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Ctrl for the forced Black Flash: the server is told each time ctrl goes down or up. */
public final class BlackFlashKeys {
    /**
     * Last ctrl state sent; it starts false, so ctrl already held on the first tick still sends a
     * down message.
     */
    private static boolean ctrlDown;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91074_ == null) {
            return;
        }
        boolean down = Screen.m_96637_();
        if (down != ctrlDown) {
            ctrlDown = down;
            V6Network.CHANNEL.sendToServer(new BlackFlashCtrlMessage(down));
        }
    }

    private BlackFlashKeys() {
    }
}
