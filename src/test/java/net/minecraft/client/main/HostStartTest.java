package net.minecraft.client.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.VoidScythe;

import net.quavivel.Quavivel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Boots the host through the launcher's own loading path, once for the whole suite. */
class HostStartTest {
    static Main game;

    @BeforeAll
    static void boot() {
        game = HostBoot.game();
    }

    @Test
    void bothModsAreConstructedAndTheirSubscribersRegistered() {
        assertTrue(game.loader.mods().get("quavivel") instanceof Quavivel);
        assertTrue(game.loader.mods().get("voidscythe") instanceof VoidScythe);
        for (Class<?> subscriber : game.loader.subscribers()) {
            String name = subscriber.getName();
            assertTrue(name.startsWith("net.quavivel.") || name.startsWith("com.sysalix.voidscythe."), name);
        }
    }

    @Test
    void anUnknownCommandGetsTheHostsReply() {
        int told = game.player.shownMessages().size();
        assertEquals(0, game.runCommand("/no_such_command"));
        assertTrue(game.player.shownMessages().get(told).getString().startsWith("Unknown command"));
    }
}
