/*
 * Checks the per-hit effects of each taijutsu style by calling CombatStyleHitEffects.apply
 * directly with an unguarded hit on a training dummy, so no swing or hit detection takes part.
 * Each test picks a style and unlocks its skills through use(), then compares stamina, guard
 * meter, dummy motion, mob effects and tenketsu state before and after a hit. The NYCombatState is
 * a new object built in setUp, not the player's combat state, so any change in it comes from apply
 * alone.
 */
package net.quavivel.combat.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.TrainingDummy;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.stylefight.effects.MatatabiStyleEffects;
import net.quavivel.combat.tenketsu.TenketsuPoint;
import net.quavivel.combat.tenketsu.TenketsuSystem;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.init.ModEffects;
import net.quavivel.system.clan.ClanData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The per-hit style effects as the attack executor applies them to a landed hit on a dummy in front of the player. */
class CombatStyleHitEffectsTest {
    private Main game;
    private ServerPlayer player;
    private TrainingDummy dummy;
    private NYCombatState state;

    @BeforeEach
    void setUp() {
        game = HostBoot.game();
        player = game.player;
        player.m_6034_(0.0D, 0.0D, 0.0D);
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
        player.m_21153_(player.m_21233_());
        NYCombatProgression.clearForNewNinjaLife(player);
        dummy = TrainingDummy.spawn(game.server.m_129783_(), 0.0D, 1.6D);
        state = new NYCombatState();
        // Spending 50 stamina and setting the guard meter to 50 leaves room to see both of them
        // rise after a hit.
        state.trySpendStamina(50, player.m_9236_().m_46467_(), 1);
        state.setGuardMeter(50);
    }

    @AfterEach
    void tearDown() {
        dummy.m_146870_();
        NYCombatProgression.clearForNewNinjaLife(player);
        // The tails tag written by the Matatabi test is removed so other tests see an ordinary
        // player.
        player.getPersistentData().m_128473_(QuavivelVariables.JinchurikiTailsTag);
        player.getPersistentData().m_128473_(PlayerTracker.BATTLEXP);
        PlayerTracker.syncToClient(player);
    }

    private void hit(String attackId) {
        CombatAttack attack = CombatAttackRegistry.all().get(attackId);
        assertNotNull(attack, attackId);
        // GuardResult.NONE makes each call an unguarded hit; a null lookup fails with the attack
        // id as its message.
        CombatStyleHitEffects.apply(player, state, attack, dummy, GuardResult.NONE);
    }

    private void use(String style, String... skills) {
        for (String skill : skills) {
            NYCombatProgression.debugUnlockSkill(player, skill);
        }
        // Only the style key is overwritten, so skills unlocked by an earlier use() call in the
        // same test stay unlocked.
        player.getPersistentData().m_128359_(NYCombatProgression.STYLE_KEY, style);
    }

    @Test
    void rockLeeAndBasicHitsPushSlowAndRestore() {
        use("rock_lee", "foundation", "rock_lee_style", "lee_foundation", "lee_dynamic_entry", "lee_relentless_combo");
        int stamina = state.getStamina();
        hit("rock_lee_dash_dynamic_entry");
        // The dynamic entry restores 2 stamina on a landed hit.
        assertEquals(stamina + 2, state.getStamina());
        assertTrue(dummy.m_20184_().f_82481_ > 0.3D, "pushed away from the player");
        assertEquals(1, dummy.m_21124_(MobEffects.f_19597_).m_19564_());
        hit("rock_lee_light_1");
        assertTrue(player.m_21023_(MobEffects.f_19596_), "relentless combo speeds the player up");

        use("basic_taijutsu", "iron_body", "precision_stance", "power_strikes");
        int guard = state.getGuardMeter();
        hit("basic_taijutsu_heavy_slam");
        // With the basic-style skills unlocked, the heavy slam adds 5 to the guard meter.
        assertEquals(guard + 5, state.getGuardMeter());
    }

    @Test
    void hyugaStrikesSealTenketsuUpToLockdown() {
        use("hyuga", "hyuga_style", "hyuga_tenketsu_strike", "hyuga_chakra_seal");
        double chakra = Chakra.pathway(dummy).getAmount();
        float health = dummy.m_21223_();
        hit("hyuga_light_1");
        assertEquals(1, TenketsuSystem.sealedCount(dummy));
        assertTrue(dummy.m_21223_() < health, "internal damage");
        assertTrue(dummy.m_21023_(MobEffects.f_19613_));
        // The loop starts at 1 because the first strike has already sealed one point, so it
        // strikes TenketsuPoint.ALL.length - 1 more times to seal the rest.
        for (int i = 1; i < TenketsuPoint.ALL.length; i++) {
            dummy.f_19802_ = 0;
            hit("hyuga_light_2");
        }
        assertTrue(TenketsuSystem.isFullySealed(dummy));
        assertTrue(dummy.m_21023_(ModEffects.PARALYSIS.get()), "lockdown paralyses");
        assertTrue(player.shownMessages().stream().anyMatch(m -> m.getString().equals("chattext.quavivel.tenketsu.network_closed")));
        // Chakra may stay equal, so the check is only that it has not risen.
        assertTrue(Chakra.pathway(dummy).getAmount() <= chakra);
    }

    @Test
    void matatabiBlueFlameBurnsOverTicksAndGuardsShowClaws() {
        player.getPersistentData().m_128405_(QuavivelVariables.JinchurikiTailsTag, 2); // the two-tails host
        use("matatabi", "matatabi_instinct", "matatabi_claws", "matatabi_blue_flame");
        for (int i = 0; i < 50; i++) {
            game.tick(); // the blue flame ignites at most every 44 ticks
        }
        int stamina = state.getStamina();
        hit("matatabi_heavy_rend");
        assertEquals(stamina + 1, state.getStamina());
        float health = dummy.m_21223_();
        int burns = 0;
        // Sixty ticks cover the whole burn; each tick that lowers the dummy's health counts as one
        // burn.
        for (int i = 0; i < 60; i++) {
            dummy.f_19802_ = 0;
            float before = dummy.m_21223_();
            game.tick();
            if (dummy.m_21223_() < before) {
                burns++;
            }
        }
        assertEquals(5, burns, "0.7 every 10 ticks for 52 ticks");
        // Five burns of 0.7 give 3.5 health lost, checked to within 0.01.
        assertEquals(health - 3.5F, dummy.m_21223_(), 0.01F);

        int logged = game.server.m_129783_().effectsLog().size();
        // onGuardedHit is called directly, and the effects log must grow by at least two entries.
        MatatabiStyleEffects.onGuardedHit(player, true, false);
        assertTrue(game.server.m_129783_().effectsLog().size() >= logged + 2, "claw and flame particles");
    }

    @Test
    void narutoAndUchihaHitsBuildOnTheirSkills() {
        use("naruto", "foundation", "naruto_style", "naruto_foundation", "naruto_overwhelm");
        int stamina = state.getStamina();
        int guard = state.getGuardMeter();
        hit("naruto_heavy_overwhelm");
        assertEquals(stamina + 2 + 2, state.getStamina());
        assertEquals(guard + 2, state.getGuardMeter());
        assertTrue(dummy.m_21023_(MobEffects.f_19597_));

        use("uchiha", "uchiha_insight", "uchiha_lion_combo", "uchiha_sharingan_pressure");
        // The clan is set to uchiha for this hit only and cleared right after, so the next hit and
        // later tests do not inherit it.
        ClanData.setClanId(player, "uchiha");
        hit("uchiha_heavy_lion_combo");
        assertTrue(dummy.m_20184_().f_82480_ > 0.6D, "the lion combo launches");
        assertTrue(dummy.m_21023_(MobEffects.f_19619_));
        ClanData.setClanId(player, "");

        // A style the player does not use gives no effects.
        use("basic_taijutsu");
        // The effect is removed first so the check below sees only what this hit would add.
        dummy.m_21195_(MobEffects.f_19619_);
        hit("uchiha_heavy_lion_combo");
        assertFalse(dummy.m_21023_(MobEffects.f_19619_));
    }
}
