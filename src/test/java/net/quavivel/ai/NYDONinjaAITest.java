/*
 * Drives the ninja NPC through real server ticks and checks its behaviour: pursuit and taijutsu
 * hits that spend stamina, which regenerates; suspension through its saved engagement mode; going
 * home past its tether; backing away when badly hurt; faction protection for players and kunai; a
 * parry that staggers it; and stamina surviving save and load. Each test spawns a ninja with
 * spawnNinja and keeps it in the ninja field so tearDown can remove it. Tests read the AI through
 * its NYDOAIRuntime: taijutsu stamina, blackboard home, current action and stagger. setUp resets
 * the player's position, health and faction before each test.
 */
package net.quavivel.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.entity.EntityNinjaMob;
import net.quavivel.init.ModEntities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The ninja NPC, spawned into the running host's level next to the player, fought through server ticks. */
class NYDONinjaAITest {
    private Main game;
    private ServerLevel level;
    private ServerPlayer player;
    private EntityNinjaMob.Base ninja;

    @BeforeEach
    void setUp() {
        game = HostBoot.game();
        level = game.server.m_129783_();
        player = game.player;
        player.m_6034_(0.0D, 0.0D, 0.0D);
        player.m_21153_(player.m_21233_());
        // The empty faction puts the player outside the ninja's faction; the faction test sets the
        // same empty value when it needs an outsider again.
        NYDOAIFactionRules.setFaction(player, "");
    }

    @AfterEach
    void tearDown() {
        // ninja is null if a test never spawned one. Other ninjas, such as the ally, are removed
        // by the test that made them.
        if (ninja != null) {
            ninja.m_146870_();
        }
        player.m_21153_(player.m_21233_());
    }

    /** A ninja standing on the stand-in's flat ground (it has no terrain, so the ninja does not fall). */
    private EntityNinjaMob.Base spawnNinja(double x, double z) {
        EntityNinjaMob.Base spawned = ModEntities.NINJA.get().m_20615_(level);
        spawned.m_6034_(x, 0.0D, z);
        spawned.m_20242_(true);
        spawned.m_6853_(true);
        level.m_7967_(spawned);
        return spawned;
    }

    @Test
    void pursuesThePlayerAndLandsTaijutsuThatCostsStaminaWhichRegenerates() {
        // Ten blocks along x from the player at the origin, so the ninja has to close in before it
        // can strike.
        ninja = spawnNinja(10.0D, 0.0D);
        NYDOAIRuntime runtime = ninja.nydoAIRuntime();
        float health = player.m_21223_();
        // Tracks the lowest stamina seen during the fight, because a single reading at the end
        // could miss the dip after regeneration.
        int lowest = Integer.MAX_VALUE;
        String animation = "";
        // Stops at the first tick the player has lost health, or after 300 ticks, so the distance
        // check below sees the ninja at the moment of the hit.
        for (int tick = 0; tick < 300 && player.m_21223_() >= health; tick++) {
            game.tick();
            lowest = Math.min(lowest, runtime.taijutsu().stamina());
            // Keeps the first non-empty animation, so a later tick with nothing playing does not
            // erase it.
            animation = animation.isEmpty() ? ninja.currentAnimation() : animation;
        }
        assertSame(player, ninja.m_5448_());
        // The gap has shrunk from 10 blocks to under 4.
        assertTrue(ninja.m_20182_().m_82554_(player.m_20182_()) < 4.0D, "closed in on the player");
        assertTrue(player.m_21223_() < health, "a taijutsu hit landed");
        assertTrue(lowest < runtime.taijutsu().maxStamina(), "attacks spent stamina");
        assertFalse(animation.isEmpty(), "the attack's animation was played");

        // Suspended (engagement off in its saved data), the ninja drops its target but its stamina keeps regenerating.
        CompoundTag saved = ninja.m_20240_(new CompoundTag());
        // Rewrites the engagement mode inside the saved compound and loads it back; that is how
        // this test suspends the ninja.
        saved.m_128469_("NYDONinja").m_128359_("Engagement", NYDOAINinjaEngagementMode.DISABLED.name());
        ninja.m_20258_(saved);
        // Stamina right after the fight, the baseline that must rise over the next 120 ticks while
        // the ninja holds no target.
        int spent = runtime.taijutsu().stamina();
        for (int tick = 0; tick < 120; tick++) {
            game.tick();
        }
        assertNull(ninja.m_5448_());
        assertTrue(runtime.taijutsu().stamina() > spent);
    }

    @Test
    void returnsHomePastItsTetherAndRetreatsAtLowHealth() {
        // Six blocks from the player, so the ninja has a target to drop later.
        ninja = spawnNinja(6.0D, 0.0D);
        // One tick lets the AI record its spawn point as home on the blackboard.
        game.tick();
        Vec3 home = ninja.nydoAIRuntime().blackboard().home();
        assertNotNull(home);

        // Carried 40 blocks off (tether 32): the target is dropped and the ninja walks home.
        player.m_6034_(46.0D, 0.0D, 0.0D);
        // The player stays 2 blocks from the ninja, so the target is dropped for distance from
        // home, not for losing the player.
        ninja.m_6034_(44.0D, 0.0D, 0.0D);
        // A swing already under way plays out first.
        for (int tick = 0; tick < 40 && !home.equals(ninja.m_21573_().goal()); tick++) {
            game.tick();
        }
        assertNull(ninja.m_5448_());
        assertEquals(home, ninja.m_21573_().goal());

        // Back at home with the player near, then badly hurt: it backs away from the player.
        ninja.m_6034_(home.f_82479_, 0.0D, home.f_82481_);
        player.m_6034_(home.f_82479_ - 4.0D, 0.0D, home.f_82481_);
        // 15% of full health, the badly hurt case.
        ninja.m_21153_(ninja.m_21233_() * 0.15F);
        // Allows up to five ticks for the retreat to be chosen.
        for (int tick = 0; tick < 5 && !backsAway(); tick++) {
            game.tick();
        }
        assertTrue(backsAway());
    }

    /**
     * True when the path goal is farther from the player than the ninja now is. Example: ninja at
     * home, player 4 blocks toward -x, goal 3 blocks toward +x, so the goal is 7 blocks from the
     * player, which is more than 4. A null goal counts as not backing away.
     */
    private boolean backsAway() {
        Vec3 goal = ninja.m_21573_().goal();
        return goal != null && goal.m_82554_(player.m_20182_()) > ninja.m_20182_().m_82554_(player.m_20182_());
    }

    @Test
    void factionRulesProtectAlliesFromNpcAttacksAndKunai() {
        // A player of the ninja's faction is neither targeted nor hit, even when set as its target.
        NYDOAIFactionRules.setFaction(player, EntityNinjaMob.DEFAULT_FACTION);
        // Three blocks off, close enough to attack at once if the faction rules allowed it.
        ninja = spawnNinja(3.0D, 0.0D);
        // The target is forced, so the rules must clear it, not merely keep the ninja from
        // choosing the player.
        ninja.m_6710_(player);
        float health = player.m_21223_();
        for (int tick = 0; tick < 80; tick++) {
            game.tick();
        }
        assertNull(ninja.m_5448_());
        // Exact equality: not a single hit landed in 80 ticks.
        assertEquals(health, player.m_21223_());

        // A kunai one ninja throws passes through an ally; the same throw by an outsider hurts.
        EntityNinjaMob.Base ally = spawnNinja(3.0D, 8.0D);
        try {
            throwKunai(ninja, ally);
            assertEquals(ally.m_21233_(), ally.m_21223_());
            NYDOAIFactionRules.setFaction(player, "");
            // The player is now an outsider and stands 6 blocks from the ally, on the same line
            // the ninja's kunai took.
            player.m_6034_(3.0D, 0.0D, 2.0D);
            throwKunai(player, ally);
            assertTrue(ally.m_21223_() < ally.m_21233_());
        } finally {
            ally.m_146870_();
        }
    }

    private void throwKunai(LivingEntity thrower, LivingEntity target) {
        // Aimed along the horizontal offset from thrower to target, with no vertical component.
        EntityKunaiShuriken kunai = new EntityKunaiShuriken(ModEntities.KUNAI_PROJECTILE.get(), thrower, level);
        kunai.m_6686_(target.m_20185_() - thrower.m_20185_(), 0.0D, target.m_20189_() - thrower.m_20189_(), 2.0F, 0.0F);
        level.m_7967_(kunai);
        // Eight ticks give the kunai time to reach the target, hitting it or passing through.
        for (int tick = 0; tick < 8; tick++) {
            game.tick();
        }
        // Removed afterwards so a kunai that passed through cannot hit anything during later
        // checks.
        kunai.m_146870_();
    }

    @Test
    void aTimedGuardParriesTheNinjasAttack() {
        // At 2.5 blocks the ninja is already in reach, so an attack starts without a chase.
        ninja = spawnNinja(2.5D, 0.0D);
        NYDOAIRuntime runtime = ninja.nydoAIRuntime();
        // Toggles combat mode so the guard is handled; the second toggle in the finally block
        // restores the earlier mode.
        NYCombatManager.toggle(player);
        // The player faces the ninja (+x).
        player.m_146922_(-90.0F);
        NYDOAITaijutsuAction attack = null;
        // Waits until a taijutsu action is within 3 ticks of its blow. Example: with 8 startup
        // ticks, the loop stops once 5 ticks have passed since the action started.
        for (int tick = 0; tick < 100 && attack == null; tick++) {
            game.tick();
            NYDOAIActionInstance action = runtime.actions().current();
            NYDOAITaijutsuAction taijutsu = action == null ? null : NYDOAITaijutsuCatalog.resolve(action.sourceId());
            // The guard goes up just before the blow lands, inside the timed window.
            if (taijutsu != null && level.m_46467_() - action.startedAtGameTime()
                    >= taijutsu.attack().startupTicks() - 3) {
                attack = taijutsu;
            }
        }
        assertNotNull(attack);
        float health = player.m_21223_();
        // Motion is zeroed so the final assertion measures only a push from the blow.
        player.m_20256_(Vec3.f_82478_);
        NYCombatManager.setGuard(player, true);
        // Stops at the first tick the ninja is staggered, after at most four ticks.
        for (int tick = 0; tick < 4 && !runtime.isStaggered(level.m_46467_()); tick++) {
            game.tick();
        }
        try {
            assertTrue(runtime.isStaggered(level.m_46467_()), "the parry staggers the ninja");
            assertNull(runtime.actions().current(), "its attack was cancelled");
            assertEquals(health, player.m_21223_());
            assertEquals(0.0D, player.m_20184_().m_82556_(), 1.0E-12, "a parried blow pushes nothing");
        } finally {
            NYCombatManager.setGuard(player, false);
            NYCombatManager.toggle(player);
        }
    }

    @Test
    void taijutsuStaminaSurvivesSaveAndLoad() {
        game.tick();
        ninja = spawnNinja(3.0D, 0.0D);
        NYDOAITaijutsuState state = ninja.nydoAIRuntime().taijutsu();
        // Stamina never spent leaves no regen delay to save.
        assertEquals(0L, ninja.m_20240_(new CompoundTag()).m_128469_("NYDONinja").m_128469_("NYDOAITaijutsuStamina")
                .m_128454_("RegenDelay"));
        // The ninja starts at full stamina; this ticks until it spends some, up to 200 ticks.
        for (int tick = 0; tick < 200 && state.stamina() == state.maxStamina(); tick++) {
            game.tick();
        }
        int stamina = state.stamina();
        assertTrue(stamina < state.maxStamina());

        // The save is loaded into a fresh ninja that is never added to the level, so its stamina,
        // max stamina and home can only come from the compound.
        CompoundTag saved = ninja.m_20240_(new CompoundTag());
        EntityNinjaMob.Base loaded = ModEntities.NINJA.get().m_20615_(level);
        loaded.m_20258_(saved);
        assertEquals(stamina, loaded.nydoAIRuntime().taijutsu().stamina());
        assertEquals(state.maxStamina(), loaded.nydoAIRuntime().taijutsu().maxStamina());
        assertEquals(ninja.nydoAIRuntime().blackboard().home(), loaded.nydoAIRuntime().blackboard().home());
    }
}
