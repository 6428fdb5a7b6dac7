package com.sysalix.voidscythe.v6.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.system.HollowficationSystem;

import net.minecraft.client.CameraType;
import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** M equips the awakened mask; the sync reaches the client and the mask layer draws it on the player's head. */
class HollowMaskLayerTest {
    private static final int M = 77;
    private final Main game = HostBoot.game();

    @Test
    void activeMaskIsDrawnWithItsType() {
        // Third person so the player's own head is drawn. It is restored in finally so later tests
        // keep first person.
        game.client.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        try {
            // Mask type 5 is awakened but not worn; it is the type drawn as mask_power.png below.
            game.player.getPersistentData().m_128405_(HollowficationSystem.MASK_TAG, 5);
            HollowficationSystem.sync(game.player);
            game.tick();
            assertFalse(maskDrawn(""), "an awakened but unworn mask is not drawn");

            pressM();
            assertTrue(HollowficationSystem.isActive(game.client.f_91074_), "the client knows the mask is worn");
            assertTrue(maskDrawn("mask_power.png"), "the Power mask is drawn");
            assertFalse(maskDrawn("mask_dark.png"));

            pressM();
            assertFalse(HollowficationSystem.isActive(game.player));
            assertFalse(maskDrawn(""), "a dismissed mask is not drawn");
        } finally {
            game.client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        }
    }

    /** Press and release M, then let the toggle reach the server and its sync come back and render. */
    private void pressM() {
        // Action 1 is press and 0 is release, as in GLFW.
        game.client.f_91068_.m_90893_(0L, M, 0, 1, 0);
        game.tick();
        game.client.f_91068_.m_90893_(0L, M, 0, 0, 0);
        game.tick();
        // The extra tick lets the server's sync come back and a frame render before the check.
        game.tick();
    }

    private boolean maskDrawn(String texture) {
        return game.client.m_91269_().m_110104_().lastBatch().keySet().stream()
                .anyMatch(type -> type.toString().contains("textures/entity/hollow_masks/" + texture));
    }
}
