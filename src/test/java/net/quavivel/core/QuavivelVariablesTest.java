/*
 * Checks that map and world saved data come back as the same object on repeated get calls for the
 * server level, and that syncData both marks each as dirty and sends a copy to the client. The
 * client's old references are captured before the sync, so after one client tick the assertNotSame
 * checks can tell that new copies arrived and replaced the static fields. Calling get with the
 * client level must then return those new copies.
 */
package net.quavivel.core;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** World and map saved data live in the server's storage and reach the client through their sync message. */
class QuavivelVariablesTest {
    private final Main game = HostBoot.game();

    @Test
    void savedDataIsStoredOnTheServerAndSyncedToTheClient() {
        ServerLevel level = game.server.m_129783_();
        QuavivelVariables.MapVariables map = QuavivelVariables.MapVariables.get(level);
        QuavivelVariables.WorldVariables world = QuavivelVariables.WorldVariables.get(level);
        assertSame(map, QuavivelVariables.MapVariables.get(level), "one map data per server");
        assertSame(world, QuavivelVariables.WorldVariables.get(level), "one world data per dimension");

        QuavivelVariables.MapVariables clientMap = QuavivelVariables.clientMap;
        QuavivelVariables.WorldVariables clientWorld = QuavivelVariables.clientWorld;
        map.syncData(level);
        world.syncData(level);
        assertTrue(map.m_77764_() && world.m_77764_(), "synced data is marked for saving");
        game.client.tick();
        assertNotSame(clientMap, QuavivelVariables.clientMap, "the client copy is replaced by the received one");
        assertNotSame(clientWorld, QuavivelVariables.clientWorld);
        assertSame(QuavivelVariables.clientMap, QuavivelVariables.MapVariables.get(game.client.f_91073_));
        assertSame(QuavivelVariables.clientWorld, QuavivelVariables.WorldVariables.get(game.client.f_91073_));
    }
}
