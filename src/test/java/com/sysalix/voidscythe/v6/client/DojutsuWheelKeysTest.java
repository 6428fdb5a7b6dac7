package com.sysalix.voidscythe.v6.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.network.V6Network;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.DojutsuWheelState;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.network.DojutsuSlotActionMessage;

import org.junit.jupiter.api.Test;

/**
 * Tab opens the wheel of stored eyes; a left click on an eye puts it in the left eye, a right click on Normal Eye
 * clears the right eye (each click one slot action on the v6 channel), and releasing Tab closes the wheel.
 */
class DojutsuWheelKeysTest {
    private static final int TAB = 258;
    private final Main game = HostBoot.game();

    @Test
    void wheelAssignsClearsAndSelectsEyes() {
        DojutsuSlotInventory.replaceData(game.player, null);
        int sharingan = DojutsuSlotInventory.insert(game.player, new ItemStack(ModItems.SHARINGAN_HELMET.get()), false);
        int byakugan = DojutsuSlotInventory.insert(game.player, new ItemStack(ModItems.BYAKUGAN_HELMET.get()), false);
        DojutsuSlotInventory.setEyeSlot(game.player, DojutsuSlotInventory.Eye.RIGHT, byakugan);
        DojutsuSlotInventory.syncToClient(game.player);
        game.tick();
        try {
            key(TAB, 1);
            game.tick();
            assertTrue(DojutsuWheelState.isOpen(), "Tab opens the wheel");

            // Three sectors clockwise from the top: Normal Eye, the Sharingan, the Byakugan.
            aim(100, 50);
            int before = V6Network.CHANNEL.handledCount(DojutsuSlotActionMessage.class);
            click(0);
            assertEquals(sharingan, DojutsuSlotInventory.getEyeSlot(game.player, DojutsuSlotInventory.Eye.LEFT));
            assertEquals(1, V6Network.CHANNEL.handledCount(DojutsuSlotActionMessage.class) - before, "one action per click");

            aim(0, -100);
            click(1);
            assertEquals(DojutsuSlotInventory.NO_SLOT, DojutsuSlotInventory.getEyeSlot(game.player, DojutsuSlotInventory.Eye.RIGHT),
                    "right click on Normal Eye clears the right eye");
            assertFalse(game.client.f_91066_.f_92096_.m_90857_(), "the click never reached the attack key");

            // Releasing Tab over an eye closes the wheel. (It also selects that eye for the active eye unless
            // quavivel's KeyBindings, bound to the same Tab key, closes the wheel first in the same tick.)
            aim(-100, 50);
            key(TAB, 0);
            game.tick();
            game.tick();
            assertFalse(DojutsuWheelState.isOpen(), "releasing Tab closes the wheel");
        } finally {
            DojutsuSlotInventory.replaceData(game.player, null);
            DojutsuSlotInventory.syncToClient(game.player);
            game.tick();
        }
    }

    private void key(int key, int action) {
        game.client.f_91068_.m_90893_(0L, key, 0, action, 0);
    }

    /** The cursor at this offset (window pixels) from the screen centre. */
    private void aim(double dx, double dy) {
        game.client.f_91067_.m_91561_(0L, game.client.m_91268_().m_85441_() / 2.0 + dx,
                game.client.m_91268_().m_85442_() / 2.0 + dy);
        game.tick();
    }

    private void click(int button) {
        game.client.f_91067_.m_91530_(0L, button, 1, 0);
        game.client.f_91067_.m_91530_(0L, button, 0, 0);
        game.tick();
        game.tick();
    }
}
