/*
 * Checks the clan audit as driven by the host. A player joined with the ninja achievement gets a
 * clan, profile keys and the clan's nature affinities, and a player joined without it gets no
 * clan. After the clan id is set to an unknown value, or is cleared, 20 host ticks must restore a
 * full clan state. After a respawn, the new player entity keeps the same clan and mini-clan.
 * assertClanState and assertMiniClan hold the shared checks. Both joined players are removed in
 * finally so the shared host is left as it was found.
 */
package net.quavivel.system.clan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.quavivel.QuavivelPlayers;
import net.quavivel.progression.nature.NatureGrant;

import org.junit.jupiter.api.Test;

/** The clan audit runs from the host: on login, every 20 ticks and on respawn. */
class ClanAssignmentHandlerTest {
    /**
     * Each test instance reuses the single booted game from HostBoot instead of starting its own.
     */
    private final Main game = HostBoot.game();

    /**
     * The test always ticks 20 at a time, so an audit on a 20-tick period has run at least once
     * before the next check.
     */
    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
        }
    }

    private static void assertClanState(ServerPlayer player) {
        ClanDefinition clan = ClanData.getClan(player);
        // A null clan fails here first, so the nature loop below never runs on null.
        assertNotNull(clan, "a ninja always ends up in a clan");
        assertTrue(player.getPersistentData().m_128471_("quavivel:profile_registered"));
        // Any non-empty village passes, while the title and rank must match exactly.
        assertFalse(player.getPersistentData().m_128461_("quavivel:village").isEmpty());
        assertEquals("Shinobi", player.getPersistentData().m_128461_("quavivel:title"));
        assertEquals("Genin", player.getPersistentData().m_128461_("quavivel:rank"));
        // Every nature item the clan lists must be granted as an affinity; a clan that lists none
        // passes this loop.
        for (Item nature : clan.natureItems()) {
            assertTrue(NatureGrant.hasAffinity(player, nature), "clan nature " + nature);
        }
    }

    /** Mini-clan membership is repaired by the audit of a player who already has a clan. */
    private static void assertMiniClan(ServerPlayer player) {
        // The mini-clan is looked up by UUID in the server's saved clan data, so this checks
        // stored membership rather than the player's own keys.
        MiniClan miniClan = ClanSavedData.get(player.f_8924_).getMiniClanOf(player.m_20148_());
        assertNotNull(miniClan);
        // The mini-clan must point back to the same clan id the player carries.
        assertEquals(ClanData.getClanId(player), miniClan.clanId());
    }

    @Test
    void aNinjaWithoutAClanGetsOneOnLoginEverySecondAndOnRespawn() {
        ServerPlayer civilian = QuavivelPlayers.join(game, "Civilian");
        ServerPlayer ninja = QuavivelPlayers.join(game, "Hinata", QuavivelPlayers::grantNinjaAchievement);
        try {
            assertClanState(ninja);
            assertFalse(ClanData.hasClan(civilian), "no ninja, no clan");

            // Mini-clan membership is checked only after a 20-tick audit, not straight after
            // login.
            ticks(20);
            assertMiniClan(ninja);

            // An id that names no clan must be replaced, not kept, by the next audit.
            ClanData.setClanId(ninja, "no_such_clan");
            ticks(20);
            assertClanState(ninja);

            ClanData.clearClan(ninja);
            ticks(20);
            assertClanState(ninja);

            // The clan survives death; the profile keys are filled in again on respawn.
            String clanId = ClanData.getClanId(ninja);
            // m_11236_ hands back a new ServerPlayer. ninja is reassigned so that finally removes
            // the live entity rather than the old one.
            ServerPlayer respawned = game.server.m_6846_().m_11236_(ninja, false);
            ninja = respawned;
            assertEquals(clanId, ClanData.getClanId(respawned));
            assertClanState(respawned);
            assertMiniClan(respawned);
        } finally {
            QuavivelPlayers.leave(game, civilian);
            QuavivelPlayers.leave(game, ninja);
        }
    }
}
