/*
 * Exercises taijutsu progression end to end on the host's running game. Each test drives the
 * server through network messages, key taps and screen clicks, then ticks the game so the queued
 * work runs before anything is asserted. setUp and tearDown share combatWasOn: the toggle message
 * is sent in setUp only when combat was off, and sent again in tearDown to switch it back. Both
 * also wipe progression and battle xp, so every test starts at combat level zero and ninja level
 * zero.
 */
package net.quavivel.combat.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.quavivel.PlayerTracker;
import net.quavivel.client.KeyBindingsTest;
import net.quavivel.combat.TrainingDummy;
import net.quavivel.combat.client.NYCombatProgressionClientState;
import net.quavivel.combat.client.TaijutsuSkillTreeScreen;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.network.NYCombatBlockTrainingMessage;
import net.quavivel.combat.network.NYCombatInputMessage;
import net.quavivel.combat.network.NYCombatToggleMessage;
import net.quavivel.network.QuavivelNetwork;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Taijutsu progression of the host's player, driven through the combat messages and the skill-tree screen. */
class NYCombatProgressionTest {
    private Main game;
    private ServerPlayer player;
    private ServerLevel level;
    /**
     * Set only by the block-training test; tearDown checks for null because JUnit builds a new
     * instance per test method, so the other tests leave it unset.
     */
    private TrainingDummy dummy;
    /**
     * Whether combat was on before setUp, so tearDown undoes only the toggle this class sent;
     * toggling when it was already on would have switched combat off.
     */
    private boolean combatWasOn;

    @BeforeEach
    void setUp() {
        game = HostBoot.game();
        player = game.player;
        level = game.server.m_129783_();
        player.m_6034_(0.5D, 0.0D, 0.5D); // the middle of a block, facing +Z
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
        player.m_21153_(player.m_21233_());
        NYCombatProgression.clearForNewNinjaLife(player);
        player.getPersistentData().m_128473_(PlayerTracker.BATTLEXP); // ninja level 0
        combatWasOn = NYCombatManager.getState(player).isEnabled();
        if (!combatWasOn) {
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatToggleMessage());
        }
        // Thirty ticks give the toggle message time to be handled before a test acts.
        ticks(30);
    }

    @AfterEach
    void tearDown() {
        if (dummy != null) {
            dummy.m_146870_();
        }
        NYCombatProgression.clearForNewNinjaLife(player);
        player.getPersistentData().m_128473_(PlayerTracker.BATTLEXP);
        // The cleared battle xp is pushed to the client as well, so later tests see level zero
        // there too.
        PlayerTracker.syncToClient(player);
        if (!combatWasOn) {
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatToggleMessage());
        }
        ticks(1);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            game.tick();
        }
    }

    /**
     * Returns the text of each chat message shown from index from onward; callers record the list
     * size before acting and pass it here.
     */
    private List<String> toldSince(int from) {
        return player.shownMessages().subList(from, player.shownMessages().size()).stream().map(m -> m.getString()).toList();
    }

    @Test
    void blockTrainingAndHitsAwardXpLevelsAndSkillPoints() {
        // A log is placed one block ahead on +Z, the block-training message is sent for it, and
        // after one tick the block is cleared; the xp must lie above 0 and at most 6 × 0.18 × 1.2
        // = 1.296.
        BlockPos log = new BlockPos(0, 1, 1);
        level.m_7731_(log, Blocks.f_49999_.m_49966_(), 3);
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatBlockTrainingMessage(log));
        ticks(1);
        level.m_7731_(log, Blocks.f_50016_.m_49966_(), 3);
        double trained = NYCombatProgression.getCombatXp(player);
        assertTrue(trained > 0.0D && trained <= 6 * 0.18D * 1.2D, "a log gives 3..6 units of 0.18 xp: " + trained);

        // Just under level 4: the next landed punch crosses it and earns the first skill point.
        NYCombatProgression.setCombatXp(player, 15.95D);
        // The dummy is spawned at z 2.1, ahead of the player, so the light punch can reach it.
        dummy = TrainingDummy.spawn(level, 0.5D, 2.1D);
        int told = player.shownMessages().size();
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatInputMessage(NYCombatInputType.LIGHT));
        // Ticks until xp rises above 15.95, which shows the punch landed, or until 30 ticks pass;
        // a miss is caught by the assertions below.
        for (int i = 0; i < 30 && NYCombatProgression.getCombatXp(player) <= 15.95D; i++) {
            game.tick();
        }
        assertTrue(dummy.m_21223_() < dummy.m_21233_(), "the punch landed");
        // 15.95 plus the punch's xp passes 16 and gives level 4; like 4 → 2, 144 → 12, 400 → 20
        // and 6400 → 80 elsewhere in this class, these numbers fit level as the square root of xp,
        // and 1 point at level 4, 3 at level 12 and 0 at level 2 fit one point per four levels.
        assertEquals(4, (int) NYCombatProgression.getCombatLevel(player));
        assertEquals(1, NYCombatProgression.availableSkillPoints(player));
        List<String> said = toldSince(told);
        assertTrue(said.contains("chattext.quavivel.nycombat.taijutsu_level"), said.toString());
        assertTrue(said.contains("chattext.quavivel.nycombat.skill_point_gained"), said.toString());
        // The level-up sound is found through the level's effects log.
        assertTrue(level.effectsLog().stream().anyMatch(e -> e.contains("entity.player.levelup")), "level-up sound");
    }

    @Test
    void skillTreeScreenUnlocksInOrderOfChecksAndSelectsOnlyUsableStyles() {
        NYCombatProgression.setCombatXp(player, 4.0D); // level 2, no points yet
        KeyBindingsTest.tap(game, 66); // B
        assertInstanceOf(TaijutsuSkillTreeScreen.class, game.client.f_91080_);

        // Level and points both missing: only the level is reported.
        int told = player.shownMessages().size();
        click(TaijutsuSkill.COMBO_FLOW);
        assertEquals(List.of("chattext.quavivel.nycombat.skill_level_required"), toldSince(told));
        told = player.shownMessages().size();
        // At level 2 foundation's level need is met, so only the missing point is reported.
        click(TaijutsuSkill.FOUNDATION);
        assertEquals(List.of("chattext.quavivel.nycombat.skill_points_missing"), toldSince(told));

        NYCombatProgression.setCombatXp(player, 144.0D); // level 12: 3 points
        told = player.shownMessages().size();
        // At level 12 combo flow now fails on its prerequisite and the Lee skill on its locked
        // style; neither spends a point, so all three remain for the purchases below.
        click(TaijutsuSkill.COMBO_FLOW);
        click(TaijutsuSkill.LEE_FOUNDATION);
        assertEquals(List.of("chattext.quavivel.nycombat.skill_prerequisite", "chattext.quavivel.nycombat.style_locked"), toldSince(told));
        // A style that cannot be used is not offered.
        String rockLee = TaijutsuStyleTree.get("rock_lee").title().getString();
        assertFalse(KeyBindingsTest.drawn(game).contains(rockLee));

        // The two purchases use all three points, as the zero balance below confirms.
        click(TaijutsuSkill.FOUNDATION);
        click(TaijutsuSkill.ROCK_LEE_STYLE);
        assertTrue(NYCombatProgression.hasSkill(player, "foundation"));
        assertEquals("rock_lee", NYCombatProgression.selectedStyle(player), "buying a style skill selects it");
        assertEquals(0, NYCombatProgression.availableSkillPoints(player));
        // The client state must already match the server here, with no tick in between.
        assertEquals("rock_lee", NYCombatProgressionClientState.selectedStyle());
        assertTrue(NYCombatProgressionClientState.unlockedSkills().containsAll(List.of("foundation", "rock_lee_style")));

        // Choosing basic taijutsu on the screen changes the selected style while rock_lee_style
        // stays unlocked, so Rock Lee is now drawn as a usable style.
        KeyBindingsTest.clickText(game, TaijutsuStyleTree.get("basic_taijutsu").title().getString());
        assertEquals("basic_taijutsu", NYCombatProgression.selectedStyle(player));
        assertTrue(KeyBindingsTest.drawn(game).contains(rockLee));
        KeyBindingsTest.tap(game, 256); // Escape
    }

    /**
     * Clicks the skill's title text on the open screen, as a player would.
     */
    private void click(TaijutsuSkill skill) {
        KeyBindingsTest.clickText(game, skill.title().getString());
    }

    @Test
    void derivedStatsGrowWithLevelAndSkillsAndReachTheCombatState() {
        // Baseline values at level 0 with no skills, kept for comparison after everything is
        // raised.
        CombatModifiers fresh = NYCombatProgression.modifiers(player, "basic_taijutsu");
        assertEquals(100, NYCombatProgression.maxStamina(player, "basic_taijutsu"));
        player.getPersistentData().m_128347_(PlayerTracker.BATTLEXP, 400.0D); // ninja level 20 adds round(0.5)
        assertEquals(2, NYCombatProgression.maxDashCharges(player, "basic_taijutsu"));
        // Regen delay for a 40-tick base, kept to compare against after level 80 and the skills.
        int freshDelay = NYCombatProgression.staminaRegenDelayTicks(player, "basic_taijutsu", 40);

        NYCombatProgression.setCombatXp(player, 6400.0D); // level 80
        NYCombatProgression.debugUnlockSkill(player, "foundation");
        NYCombatProgression.debugUnlockSkill(player, "footwork");
        NYCombatProgression.debugUnlockSkill(player, "iron_body");
        CombatModifiers trained = NYCombatProgression.modifiers(player, "basic_taijutsu");
        assertTrue(trained.damageMultiplier() > fresh.damageMultiplier());
        assertTrue(trained.cooldownMultiplier() < fresh.cooldownMultiplier());
        assertTrue(NYCombatProgression.movementDashSpeedMultiplier(player, "basic_taijutsu") > 1.0D);
        assertTrue(NYCombatProgression.staminaRegenDelayTicks(player, "basic_taijutsu", 40) < freshDelay);
        assertTrue(NYCombatProgression.staminaRegenIntervalTicks(player, "basic_taijutsu", 4) < 4);
        int stamina = NYCombatProgression.maxStamina(player, "basic_taijutsu");
        // The expected total is 100 + 66 + 1 + 10 + 5 + 20 = 202.
        assertEquals(100 + 66 + 1 + 10 + 5 + 20, stamina, "level 80, ninja level 20 and three skills");
        assertEquals(3, NYCombatProgression.maxDashCharges(player, "basic_taijutsu"));

        // The combat core reads them for the player's state on its tick.
        ticks(2);
        // After two ticks the combat core's NYCombatState must carry the same maxima that the
        // progression methods return.
        assertEquals(stamina, NYCombatManager.getState(player).getMaxStamina());
        assertEquals(3, NYCombatManager.getState(player).getMaxDashCharges());
    }

    @Test
    void progressionReachesTheClientOnLoginAndSurvivesDeath() {
        // Written without a sync: the client learns it when the player logs in.
        player.getPersistentData().m_128347_(NYCombatProgression.XP_KEY, 400.0D);
        // Posting the login event straight on the Forge bus runs the login handling without a real
        // connection.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        ticks(1);
        assertEquals(400.0D, NYCombatProgressionClientState.xp());
        // 400 xp shows on the client as level 20.
        assertEquals(20.0D, NYCombatProgressionClientState.level());

        // A second player is built and added so a respawn can be tested without replacing the
        // host's player.
        ServerPlayer rival = new ServerPlayer(game.server, level, new GameProfile(UUID.randomUUID(), "Rival"));
        level.m_7967_(rival);
        game.server.m_6846_().addPlayer(rival);
        NYCombatProgression.setCombatXp(rival, 900.0D);
        NYCombatProgression.debugUnlockSkill(rival, "foundation");
        NYCombatProgression.debugUnlockSkill(rival, "rock_lee_style");
        // Bonus points are kept apart from level points and must carry over too.
        NYCombatProgression.addBonusSkillPoints(rival, 2);
        ServerPlayer respawned = game.server.m_6846_().m_11236_(rival, false);
        // The respawn gives a new ServerPlayer object, and each progression value must be found on
        // it.
        assertEquals(900.0D, NYCombatProgression.getCombatXp(respawned));
        assertTrue(NYCombatProgression.hasSkill(respawned, "rock_lee_style"));
        // The style was never written directly for the rival; it came from unlocking
        // rock_lee_style and must still survive the respawn.
        assertEquals("rock_lee", NYCombatProgression.selectedStyle(respawned));
        assertEquals(2, NYCombatProgression.getBonusSkillPoints(respawned));
        // The identity check proves the values were carried to a new object rather than read back
        // from the same one.
        assertFalse(respawned == rival);
        game.server.m_6846_().m_11286_(respawned);
    }
}
