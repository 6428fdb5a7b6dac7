package net.minecraft.client.main;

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
        // Goes through HostBoot, so this class shares the one host with every other test.
        game = HostBoot.game();
    }

    @Test
    void bothModsAreConstructed() {
        // Each mod id maps to the constructed instance of its main class.
        assertTrue(game.loader.mods().get("quavivel") instanceof Quavivel);
        assertTrue(game.loader.mods().get("voidscythe") instanceof VoidScythe);
    }
}
