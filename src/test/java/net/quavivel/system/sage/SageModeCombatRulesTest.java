/*
 * Drives the sage rules directly on the host player. Without a sage-mode key, the sage defence
 * does not handle an ocular genjutsu cast by a second player. Once the toad key is set, the
 * defence handles it, the player carries a mob effect that reads back as 80, and one client effect
 * entry appears after a client tick. The test then places a training dummy 2 blocks ahead of the
 * player and checks that a heavy toad-style hit pushes the dummy and lowers its health. finally
 * removes the key, the effect and the second player so the shared host player is restored.
 */
package net.quavivel.system.sage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.quavivel.QuavivelPlayers;
import net.quavivel.combat.TrainingDummy;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.item.ItemSenjutsu;

import org.junit.jupiter.api.Test;

/** Sage defence against ocular genjutsu and the toad-sage hit. */
class SageModeCombatRulesTest {
    private final Main game = HostBoot.game();

    @Test
    void anActiveSageShrugsOffGenjutsuAndToadBlowsShake() {
        ServerPlayer dev = game.player;
        ServerPlayer itachi = QuavivelPlayers.join(game, "Itachi");
        try {
            // Both calls pass 200, so the only difference between them is the sage-mode key.
            assertFalse(SageGenjutsuDefense.handleOcularGenjutsu(itachi, dev, 200), "not a sage: normal genjutsu");

            // The stored enum name TOAD is what the later isToadSage assertion depends on.
            dev.getPersistentData().m_128359_(ItemSenjutsu.SAGE_MODE_KEY, ItemSenjutsu.Type.TOAD.name());
            // The size is taken before the call, so exactly one new entry is expected after the
            // client ticks.
            int particles = game.client.f_91073_.effectsLog().size();
            assertTrue(SageGenjutsuDefense.handleOcularGenjutsu(itachi, dev, 200));
            assertEquals(80, dev.m_21124_(MobEffects.f_19610_).m_19557_());
            game.client.tick();
            assertEquals(particles + 1, game.client.f_91073_.effectsLog().size(), "the caster's face jumps at the sage");

            // A clean heavy toad blow pushes the target away and sends an air punch after it (the sage faces +Z).
            dev.m_146922_(0.0F);
            dev.m_146926_(0.0F);
            // spawn takes only x and z, so the dummy is then positioned again with the player's
            // own y.
            TrainingDummy target = TrainingDummy.spawn(dev.m_284548_(), dev.m_20185_(), dev.m_20189_() + 2.0D);
            target.m_6034_(dev.m_20185_(), dev.m_20186_(), dev.m_20189_() + 2.0D);
            // The test never reads this attack's numeric fields directly; it checks only the push
            // and the damage they produce.
            CombatAttack heavy = new CombatAttack("toad_sage_heavy_test", "combat/nydo/frog_mode/frog_strike", 1.0F, 9.6F,
                    3.8D, 92.0D, 2.0D, 20, 10, 5, 3, 8, 20, 0.5F, 0.1F, 10, 4, true, true, 0.0D, 3, 1);
            assertTrue(SageModeCombatRules.isToadSage(dev));
            SageModeCombatRules.applyToadStyleHit(dev, heavy, target, GuardResult.NONE);
            // The sage faces +Z and the dummy sits 2 blocks along +Z, so a push along the blow
            // shows here as more than 0.1.
            assertTrue(target.m_20184_().f_82481_ > 0.1D, "pushed along the blow");
            assertTrue(target.m_21223_() < target.m_21233_(), "the air punch lands");
            target.m_146870_();
        } finally {
            // Each line undoes one change made to the shared host player, so later tests see no
            // sage mode.
            dev.getPersistentData().m_128473_(ItemSenjutsu.SAGE_MODE_KEY);
            dev.m_21195_(MobEffects.f_19610_);
            QuavivelPlayers.leave(game, itachi);
        }
    }
}
