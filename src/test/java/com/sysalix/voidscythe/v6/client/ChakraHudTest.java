/*
 * Checks the chakra HUD by reading the texts and fills the client recorded for its last GUI frame.
 * Chakra is spent on the server player, and a tick must pass before the synced value and the bar
 * appear. The empty hand before and after shows that the bar hides.
 */
package com.sysalix.voidscythe.v6.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The chakra bar shows the server's chakra, synced to the client, while a chakra item is held, and hides otherwise. */
class ChakraHudTest {
    private final Main game = HostBoot.game();

    @Test
    void barFollowsSyncedChakraWhileInUse() {
        game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        game.tick();
        assertTrue(chakraLabels().isEmpty(), "no chakra item held: no bar");

        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(V6Items.TEN_SHADOWS.get()));
        // Spending 120 leaves current below maximum, so the fill is partial and its width can be
        // checked.
        ChakraSystem.spendExact(game.player, 120);
        game.tick();
        int current = ChakraSystem.get(game.player);
        int maximum = ChakraSystem.maximum(game.player);
        assertTrue(current < maximum);
        assertTrue(chakraLabels().contains("Chakra " + current + "/" + maximum), chakraLabels().toString());
        // The blue fill covers current/maximum of the 178-pixel inner bar.
        int fill = Math.round(178 * (current / (float) maximum));
        // A fill matches by its exact colour and width only, not by its position.
        assertTrue(game.client.lastGui.fills().stream()
                .anyMatch(f -> f.argb() == 0xFF415DFF && f.x2() - f.x1() == fill), "fill of " + fill + " pixels");

        game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        game.tick();
        assertTrue(chakraLabels().isEmpty(), "bar hidden again");
    }

    /**
     * Keeps only texts starting with "Chakra", so other HUD text does not count.
     */
    private java.util.List<String> chakraLabels() {
        return game.client.lastGui.texts().stream().map(GuiGraphics.Text::text).filter(t -> t.startsWith("Chakra")).toList();
    }
}
