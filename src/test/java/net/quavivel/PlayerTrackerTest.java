/*
 * Checks battle XP and ninja state in PlayerTracker using extra players that QuavivelPlayers joins
 * and removes around each test, plus the host player for the client sync. Battle XP starts only
 * after the ninja achievement and grows from dealing and taking damage. Experience level 10
 * unlocks powers, nature items and a full chakra pool. Respawns through the player list check what
 * death resets, what the KEEP_CHAKRA rule keeps, and that an Uchiha gets only one Sharingan. Each
 * test removes its players in a finally block, so a failed assert does not leave them on the
 * server.
 */
package net.quavivel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModGameRules;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemSharingan;
import net.quavivel.progression.nature.NatureGrant;
import net.quavivel.system.clan.ClanData;

import org.junit.jupiter.api.Test;

/** Battle XP and ninja identity, driven by server ticks, the hurt path, login and respawn. */
class PlayerTrackerTest {
    private final Main game = HostBoot.game();

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
        }
    }

    @Test
    void battleXpComesFromCombatAndUnlocksTheNinja() {
        ServerPlayer ninja = QuavivelPlayers.join(game, "Kakashi");
        ServerPlayer sparring = QuavivelPlayers.join(game, "Sparring");
        try {
            // 25 ticks without the achievement must not make the player a ninja.
            ticks(25);
            assertFalse(PlayerTracker.isNinja(ninja), "no advancement, no battle XP");

            QuavivelPlayers.grantNinjaAchievement(ninja);
            ticks(1);
            // One tick after the grant gives the 100 XP bonus; at 0.005 max health per XP that is
            // 0.5 over the base 20, so 20.5.
            assertEquals(100.0D, PlayerTracker.getBattleXp(ninja), 1.0E-6, "one-off achievement bonus");
            assertEquals(20.5F, ninja.m_21233_(), 1.0E-4F, "+0.005 max health per battle XP");

            // Dealing damage: worth sqrt(20 hp * 1 attack * sqrt(0 armor + 1) * 1) scaled by the share of health taken.
            sparring.m_6469_(ninja.m_269291_().m_269075_(ninja), 10.0F);
            // The damage dealt is read back from the target's health, since the hit may be reduced
            // before it lands.
            float dealt = 20.0F - sparring.m_21223_();
            double expected = 100.0D + Math.min(Mth.m_14116_(20.0F) * Math.min(dealt / 20.0F, 1.0F), 60.0D);
            assertEquals(expected, PlayerTracker.getBattleXp(ninja), 1.0E-3);

            // Taking damage (after the 20-tick cooldown): damage / xp^(1/4).
            ticks(21);
            double before = PlayerTracker.getBattleXp(ninja);
            float health = ninja.m_21223_();
            ninja.m_6469_(sparring.m_269291_().m_269075_(sparring), 4.0F);
            float taken = health - ninja.m_21223_();
            // The divisor is the fourth root, taken as two square roots: at about 102 XP it is
            // about 3.18, so 4 damage taken adds about 1.26.
            assertEquals(before + taken / Mth.m_14116_(Mth.m_14116_((float) before)), PlayerTracker.getBattleXp(ninja), 1.0E-3);
            assertEquals(0.0D, PlayerTracker.getBattleXp(sparring), "the sparring partner has no ninja achievement");

            // Experience level 10: powers unlock, ninjutsu plus two basic natures, a full chakra pool.
            ninja.f_36078_ = 10;
            ticks(1);
            assertTrue(PlayerTracker.hasUnlockedPowers(ninja));
            int natures = 0;
            // Counts inventory stacks the player has an affinity for, skipping empty stacks first.
            for (ItemStack stack : ninja.m_150109_().f_35974_) {
                if (!stack.m_41619_() && NatureGrant.hasAffinity(ninja, stack.m_41720_())) {
                    natures++;
                }
            }
            // Ninjutsu and two basic natures (the clan audit may add its own natures on top).
            assertTrue(NatureGrant.hasAffinity(ninja, ModItems.NINJUTSU.get()));
            assertTrue(natures >= 3, "nature items held: " + natures);
            assertEquals(Chakra.pathway(ninja).getMax(), Chakra.pathway(ninja).getAmount(), 1.0E-6);

            // Death without keepChakra/keepInventory resets; with keepChakra the XP and unlock survive.
            double xp = PlayerTracker.getBattleXp(ninja);
            // The respawn call returns a new player object, which must start with no XP and no
            // unlock.
            ServerPlayer reborn = game.server.m_6846_().m_11236_(ninja, false);
            assertEquals(0.0D, PlayerTracker.getBattleXp(reborn));
            assertFalse(PlayerTracker.hasUnlockedPowers(reborn));
            // XP and the unlock flag are written back by hand, so the next respawn tests
            // KEEP_CHAKRA on its own.
            reborn.getPersistentData().m_128347_(PlayerTracker.BATTLEXP, xp);
            reborn.getPersistentData().m_128379_(PlayerTracker.POWERS_UNLOCKED, true);
            game.server.m_129783_().m_46469_().m_46170_(ModGameRules.KEEP_CHAKRA).m_46246_(true, game.server);
            ServerPlayer kept = game.server.m_6846_().m_11236_(reborn, false);
            // The rule is switched off right after the respawn so other tests run with it off.
            game.server.m_129783_().m_46469_().m_46170_(ModGameRules.KEEP_CHAKRA).m_46246_(false, game.server);
            assertEquals(xp, PlayerTracker.getBattleXp(kept), 1.0E-9);
            assertTrue(PlayerTracker.hasUnlockedPowers(kept));
            // ninja is reassigned so the finally block removes the live player rather than the old
            // object.
            ninja = kept;
        } finally {
            QuavivelPlayers.leave(game, ninja);
            QuavivelPlayers.leave(game, sparring);
        }
    }

    @Test
    void anUchihaGetsOneSharinganOnlyEvenAfterDeath() {
        // The achievement is granted through the before callback, ahead of the login event.
        ServerPlayer uchiha = QuavivelPlayers.join(game, "Sasuke", QuavivelPlayers::grantNinjaAchievement);
        try {
            ClanData.setClanId(uchiha, "uchiha");
            uchiha.f_36078_ = 10;
            ticks(2);
            assertTrue(DojutsuSlotInventory.getActiveDojutsu(uchiha).m_41720_() instanceof ItemSharingan.Base);

            // After respawn the eye is gone, and reaching level 10 again must not grant another.
            uchiha = game.server.m_6846_().m_11236_(uchiha, false);
            assertTrue(DojutsuSlotInventory.getActiveDojutsu(uchiha).m_41619_(), "the eye is lost with the death");
            uchiha.f_36078_ = 10;
            ticks(2);
            assertTrue(PlayerTracker.hasUnlockedPowers(uchiha));
            assertTrue(DojutsuSlotInventory.getActiveDojutsu(uchiha).m_41619_(), "no second eye");
        } finally {
            QuavivelPlayers.leave(game, uchiha);
        }
    }

    @Test
    void loginRepairsANinjaWithChakraButNoXp() {
        // The player logs in with 250 chakra stored but no XP; the login handling must give 400 XP
        // and unlock powers.
        ServerPlayer veteran = QuavivelPlayers.join(game, "Veteran", player -> {
            QuavivelPlayers.grantNinjaAchievement(player);
            player.getPersistentData().m_128347_(Chakra.DATA_KEY, 250.0D);
        });
        try {
            assertEquals(400.0D, PlayerTracker.getBattleXp(veteran), 1.0E-9);
            assertTrue(PlayerTracker.hasUnlockedPowers(veteran));
        } finally {
            QuavivelPlayers.leave(game, veteran);
        }
    }

    @Test
    void battleXpReachesTheClientGetters() {
        ServerPlayer dev = game.player;
        double before = PlayerTracker.getBattleXp(dev);
        // addBattleXp changes the server copy, and one client tick delivers it to the client
        // player.
        PlayerTracker.addBattleXp(dev, 42.0D);
        game.client.tick();
        try {
            assertEquals(before + 42.0D, PlayerTracker.getBattleXp(game.client.f_91074_), 1.0E-9);
            // The ninja level is expected to be the square root of the XP; for example, 100 XP
            // gives level 10.
            assertEquals(Math.sqrt(before + 42.0D), PlayerTracker.getNinjaLevel(game.client.f_91074_), 1.0E-3);
        } finally {
            // Restores the previous XP and syncs it, so the host player leaves this test
            // unchanged.
            dev.getPersistentData().m_128347_(PlayerTracker.BATTLEXP, before);
            PlayerTracker.syncToClient(dev);
            game.client.tick();
        }
        assertEquals(before, PlayerTracker.getBattleXp(game.client.f_91074_), 1.0E-9);
    }
}
