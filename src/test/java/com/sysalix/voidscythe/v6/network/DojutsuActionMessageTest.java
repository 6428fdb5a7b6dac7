package com.sysalix.voidscythe.v6.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.system.DojutsuSystem;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.quavivel.item.DojutsuSlotInventory;

import org.junit.jupiter.api.Test;

/** The Z/G/H/J keys travel from the client on the v6 channel and reach DojutsuSystem on the server. */
class DojutsuActionMessageTest {
    private final Main game = HostBoot.game();

    @Test
    void keyMessagesReachDojutsuSystem() {
        V6Network.CHANNEL.sendToServer(new DojutsuActionMessage(1, true));
        game.tick();
        assertTrue(DojutsuSystem.isHeld(game.player, 1));
        V6Network.CHANNEL.sendToServer(new DojutsuActionMessage(1, false));
        game.tick();
        assertFalse(DojutsuSystem.isHeld(game.player, 1));

        boolean enabled = DojutsuSlotInventory.isEnabled(game.player);
        V6Network.CHANNEL.sendToServer(new DojutsuActionMessage(3, true));
        V6Network.CHANNEL.sendToServer(new DojutsuActionMessage(3, false));
        game.tick();
        assertEquals(!enabled, DojutsuSlotInventory.isEnabled(game.player), "J toggles the eyes once per press");
    }
}
