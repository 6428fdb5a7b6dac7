/*
 * Turns on the voidscythe.powerSmokeTest system property and calls PowerUseSmokeTest's
 * server-start handler directly with an event for the running server. Everything written to
 * standard error meanwhile goes into a UTF-8 buffer. The test passes when that output contains the
 * POWER_SMOKE_TEST_PASS marker; on failure the whole captured log becomes the assertion message.
 */
package com.sysalix.voidscythe.v6.system;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraftforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

/** With -Dvoidscythe.powerSmokeTest=true the server-start handler runs every power check through the real systems. */
class PowerUseSmokeTestTest {
    private final Main game = HostBoot.game();

    @Test
    void switchedOnSmokeTestPassesAtServerStart() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setProperty("voidscythe.powerSmokeTest", "true");
        // The finally block restores the original stderr and clears the property even if the
        // handler throws, so other tests neither see the property set nor lose their error output.
        try {
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            PowerUseSmokeTest.serverStarted(new ServerStartedEvent(game.server));
        } finally {
            System.setErr(err);
            System.clearProperty("voidscythe.powerSmokeTest");
        }
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("POWER_SMOKE_TEST_PASS"), log.toString(StandardCharsets.UTF_8));
    }
}
