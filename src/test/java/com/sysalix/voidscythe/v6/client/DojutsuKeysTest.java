/*
 * Presses Z and J through the client keyboard and counts the DojutsuActionMessage packets handled
 * on the V6 channel. The count is cumulative, so each check takes the difference from the count
 * before the press.
 */
package com.sysalix.voidscythe.v6.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sysalix.voidscythe.v6.network.DojutsuActionMessage;
import com.sysalix.voidscythe.v6.network.V6Network;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Z is sent every tick while held and once on release; J is sent once on press and once on release. */
class DojutsuKeysTest {
    /**
     * GLFW key codes for Z and J.
     */
    private static final int Z = 90;
    private static final int J = 74;
    private final Main game = HostBoot.game();

    @Test
    void heldKeyRepeatsAndCycleKeyActsOnce() {
        int before = sent();
        key(Z, 1);
        game.tick();
        game.tick();
        game.tick();
        key(Z, 0);
        game.tick();
        game.tick();
        // Three held ticks give three sends and the release a fourth; the extra tick after release
        // shows that nothing more follows.
        assertEquals(4, sent() - before, "three ticks held: three presses, then one release");

        before = sent();
        key(J, 1);
        game.tick();
        game.tick();
        game.tick();
        key(J, 0);
        game.tick();
        game.tick();
        assertEquals(2, sent() - before, "J: one press and one release however long it is held");
    }

    private void key(int key, int action) {
        // Action 1 is a press and 0 a release, as in GLFW.
        game.client.f_91068_.m_90893_(0L, key, 0, action, 0);
    }

    private static int sent() {
        return V6Network.CHANNEL.handledCount(DojutsuActionMessage.class);
    }
}
