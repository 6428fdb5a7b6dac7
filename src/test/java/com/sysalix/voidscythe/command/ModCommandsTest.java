/*
 * Runs operator commands through the booted host as its operator player and checks each return
 * code, the state the command changed and the last chat line shown. The game from HostBoot is
 * shared, so cooldowns and messages left by earlier steps stay on the same player, and lastTold
 * reads only the newest message.
 */
package com.sysalix.voidscythe.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.ModuloYujiDomainManager;
import com.sysalix.voidscythe.item.UnlimitedBladeWorksManager;
import com.sysalix.voidscythe.registry.ModItems;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

/** The operator commands, typed at the host's console as the operator player. */
class ModCommandsTest {
    private final Main game = HostBoot.game();
    private final ServerPlayer dev = game.player;

    /**
     * Takes the final entry of the player's shown messages, so it is only meaningful right after a
     * command has answered; on an empty list get(-1) would throw.
     */
    private String lastTold() {
        return dev.shownMessages().get(dev.shownMessages().size() - 1).getString();
    }

    @Test
    void resetCdClearsEveryCooldownKindAndUnknownPlayersFail() {
        Item scythe = ModItems.VOID_SCYTHE.get();
        // Both spellings run the same reset, and every cooldown is re-armed before each one so the
        // second pass does not rely on the first.
        for (String command : new String[] {"/resetcd Dev", "/resetCD Dev"}) {
            dev.m_36335_().m_41524_(scythe, 200);
            AbilityCooldowns.start(dev, ModItems.EA.get(), "Enuma Elish", 200);
            UnlimitedBladeWorksManager.startCooldown(dev, 200);
            ModuloYujiDomainManager.startCooldown(dev, 200);

            // A command returns 1 on success and 0 on failure, as the unknown-player case below
            // shows.
            assertEquals(1, game.runCommand(command));

            assertFalse(dev.m_36335_().m_41519_(scythe));
            assertFalse(AbilityCooldowns.isOnCooldown(dev, ModItems.EA.get(), "Enuma Elish"));
            assertFalse(UnlimitedBladeWorksManager.isOnCooldown(dev));
            assertFalse(ModuloYujiDomainManager.isOnCooldown(dev));
            assertEquals("Reset Void Scythe, Key to the Gate of Babylon, and Ea cooldowns for Dev.", lastTold());
        }
        // A name with no matching player fails with 0 and the generic not-found message.
        assertEquals(0, game.runCommand("/resetcd Nobody"));
        assertEquals("No player was found", lastTold());
    }

    @Test
    void prisonRealmReleaseOfAnUnsealedPlayerFails() {
        assertEquals(0, game.runCommand("/prisonrealm_release Dev"));
        assertEquals("Dev is not sealed in the Prison Realm.", lastTold());
    }
}
