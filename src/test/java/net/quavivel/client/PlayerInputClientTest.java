/*
 * Drives combat-mode input through the real mouse and keyboard handlers and checks the results
 * that come back in the client combat state. G turns the mode on, a left click spends stamina,
 * holding right click raises the guard, tapping sprint while moving takes a dash, and G turns the
 * mode off again. Forty idle ticks separate the steps.
 */
package net.quavivel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.network.NYCombatInputMessage;
import net.quavivel.network.QuavivelNetwork;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** With combat mode on, attack, use and sprint+movement reach NYCombatManager and come back through the state sync. */
class PlayerInputClientTest {
    private final Main game = HostBoot.game();

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
        }
    }

    private void mouse(int button, boolean down) {
        game.client.f_91067_.m_91530_(0L, button, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
    }

    @Test
    void combatInputsReachTheServer() {
        // With combat mode off an attack click is the game's own, taken in its tick: turning the mode on fires nothing.
        mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        game.tick();
        // Baseline taken after the plain click has had its tick. If the count moved once the mode
        // is on, the earlier click would have been replayed as a combat attack.
        int inputs = QuavivelNetwork.PACKET_HANDLER.handledCount(NYCombatInputMessage.class);
        KeyBindingsTest.tap(game, 71); // G
        // Extra ticks let the toggle reach the server and come back before the client state is
        // read.
        ticks(2);
        assertTrue(NYCombatClientState.isEnabled());
        assertEquals(inputs, QuavivelNetwork.PACKET_HANDLER.handledCount(NYCombatInputMessage.class));
        ticks(40);

        int stamina = NYCombatClientState.getStamina();
        mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        ticks(2);
        assertTrue(NYCombatClientState.getStamina() < stamina, "the light attack spent stamina on the server");

        ticks(40);
        mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        ticks(2);
        assertTrue(NYCombatClientState.isServerGuarding(), "holding use raises the guard");
        mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        ticks(2);
        assertFalse(NYCombatClientState.isServerGuarding());

        ticks(40);
        int charges = NYCombatClientState.getDashCharges();
        KeyBindingsTest.key(game, 65, true); // A
        // The sprint key is tapped while A is held down; the two ticks that follow run with
        // movement still pressed.
        KeyBindingsTest.key(game, 341, true); // sprint key
        KeyBindingsTest.key(game, 341, false);
        ticks(2);
        KeyBindingsTest.key(game, 65, false);
        // Either a spent charge or a running cooldown shows that the dash was taken.
        assertTrue(NYCombatClientState.getDashCharges() < charges || NYCombatClientState.getMovementDashCooldownTicks() > 0,
                "the dash was taken");

        // A second G turns combat mode back off, checked on the server's state rather than the
        // client's.
        KeyBindingsTest.tap(game, 71);
        game.tick();
        assertFalse(NYCombatManager.getState(game.player).isEnabled());
    }
}
