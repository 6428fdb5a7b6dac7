/*
 * Runs combat mode against the booted host, with one static game, player and level shared by every
 * test in the class. The local player's actions go through
 * QuavivelNetwork.PACKET_HANDLER.sendToServer followed by one host tick (send), while the other
 * side of a fight is driven server-side through NYCombatManager or by players added with join and
 * removed with leave. Combat state such as stamina, cooldowns, guard meter and dash charges stays
 * on the same player from test to test. So each test first calls enable, then uses idle, stand and
 * tickUntil to wait out timers and put everyone in a known place, rather than relying on the order
 * the tests run in.
 */
package net.quavivel.combat.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.quavivel.combat.TrainingDummy;
import net.quavivel.combat.aim.NYCombatAimAssist;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.client.NYCombatLockOnClient;
import net.quavivel.combat.network.NYCombatBlockTrainingMessage;
import net.quavivel.combat.network.NYCombatDashMessage;
import net.quavivel.combat.network.NYCombatGuardMessage;
import net.quavivel.combat.network.NYCombatInputMessage;
import net.quavivel.combat.network.NYCombatToggleMessage;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.init.ModItems;
import net.quavivel.network.QuavivelNetwork;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Combat mode driven as the game drives it: the local player's key messages go through the
 * channel, other players join the server world, and every tick is a host tick.
 */
class NYCombatModeTest {
    /**
     * Set once in boot and shared by every test, so anything a test leaves on the player is seen
     * by the tests that run after it.
     */
    static Main game;
    static ServerPlayer player;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        game = HostBoot.game();
        player = game.player;
        level = game.server.m_129783_();
    }

    @Test
    void gKeyTogglesCombatModeWithItsChatLineAndSyncs() {
        // Two toggles in a row bring the state back to this value, which the final assertion
        // depends on.
        boolean before = NYCombatManager.getState(player).isEnabled();
        // Index of the first chat line this test will add, so line told + i belongs to toggle i.
        int told = player.shownMessages().size();
        for (int i = 0; i < 2; i++) {
            // Toggle 0 flips the state and toggle 1 flips it back.
            boolean expected = i == 0 ? !before : before;
            // The client predicts the toggle before the real message is sent, as the key handler
            // does, and the tick then settles both sides.
            NYCombatClientState.predictToggle();
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatToggleMessage());
            game.tick();
            assertEquals(expected, NYCombatManager.getState(player).isEnabled());
            // The server also writes the state into persistent data under "NYCombatMode", which is
            // what forget() rebuilds from.
            assertEquals(expected, player.getPersistentData().m_128471_("NYCombatMode"));
            Component line = player.shownMessages().get(told + i);
            // The line's text is compared with the translation key itself.
            assertEquals("chattext.quavivel.nycombat." + (expected ? "enabled" : "disabled"), line.getString());
            assertEquals(expected, NYCombatClientState.isEnabled());
            // The client mirror must agree both globally and for a lookup keyed on the client's
            // own player.
            assertEquals(expected, NYCombatClientState.isEnabled(game.client.f_91074_));
        }
        // A forgotten state (logout) is rebuilt from the saved flag.
        NYCombatManager.forget(player);
        // Rebuilt from the saved flag, which holds the starting value again after the two toggles.
        assertEquals(before, NYCombatManager.getState(player).isEnabled());
    }

    @Test
    void lightHeavyAndDashInputsHitTheTargetOverTicks() {
        enable();
        // The player stands at (0, 64, 0) looking toward +Z, and the target stands 1.6 blocks
        // ahead at yaw 180, facing the player.
        stand(player, 0.0, 0.0, 0.0F);
        ServerPlayer target = join("Sparring", 0.0, 1.6, 180.0F);
        NYCombatState state = NYCombatManager.getState(player);
        float health = target.m_21223_();
        double xp = NYCombatProgression.getCombatXp(player);
        // Index into the level's effects log, so only lines written after this point are searched
        // for hit feedback.
        int effects = level.effectsLog().size();

        send(new NYCombatInputMessage(NYCombatInputType.LIGHT));
        // Pressed while the light attack runs: buffered and replayed in its cancel window.
        send(new NYCombatInputMessage(NYCombatInputType.HEAVY));
        assertTrue(state.hasActiveAttack(level.m_46467_()));
        assertTrue(state.getStamina() < state.getMaxStamina());
        // Waits up to 20 ticks. If no hit lands, afterFirst keeps the old health, and the next
        // assertion fails with its message.
        float afterFirst = tickUntil(() -> target.m_21223_() < health, 20) ? target.m_21223_() : health;
        assertTrue(afterFirst < health, "the light attack hurts the target");
        // The attacker is at z 0 and the target at z 1.6, so positive Z motion means the target is
        // pushed away.
        assertTrue(target.m_20184_().f_82481_ > 0.0, "knocked back away from the attacker");
        assertTrue(target.m_21023_(MobEffects.f_19597_), "stunned");
        assertTrue(NYCombatProgression.getCombatXp(player) > xp, "the hit earns combat xp");
        assertTrue(level.effectsLog().subList(effects, level.effectsLog().size()).stream().anyMatch(line -> line.startsWith("sound")), "hit feedback");
        // Up to 40 more ticks for the buffered heavy to lower health below the level after the
        // first hit.
        assertTrue(tickUntil(() -> target.m_21223_() < afterFirst, 40), "the buffered heavy lands too");

        idle(state);
        // The target is put back in place, because the knockback from the earlier hits moved it.
        stand(target, 0.0, 1.6, 180.0F);
        float beforeDash = target.m_21223_();
        send(new NYCombatInputMessage(NYCombatInputType.DASH));
        assertTrue(state.getActiveAttack().attack().id().startsWith("basic_taijutsu_dash_"));
        // The dash attack starts a cooldown on the DASH_ATTACK lane at once, in the same tick as
        // the input.
        assertTrue(state.cooldownRemaining(NYCombatCooldownLane.DASH_ATTACK, level.m_46467_()) > 0);
        assertTrue(tickUntil(() -> target.m_21223_() < beforeDash, 20), "the dash attack hits");
        leave(target);
    }

    @Test
    void guardPerfectGuardBreakAndParryAgainstAPlayer() {
        enable();
        // The rival stands at (20, 64, 0) looking toward +Z, and the player is then placed 1.6
        // blocks ahead at yaw 180, so the two face each other.
        ServerPlayer attacker = join("Rival", 20.0, 0.0, 0.0F);
        // The rival's mode is toggled directly on the server, because only the local player sends
        // messages through the channel.
        NYCombatManager.toggle(attacker);
        stand(player, 20.0, 1.6, 180.0F);
        NYCombatState defender = NYCombatManager.getState(player);
        NYCombatState rival = NYCombatManager.getState(attacker);
        idle(defender);

        // Parry: the guard goes up just before the hit lands (timed guard).
        send(new NYCombatGuardMessage(true));
        assertTrue(defender.isGuarding(level.m_46467_()));
        float health = player.m_21223_();
        NYCombatManager.handleInput(attacker, NYCombatInputType.LIGHT);
        assertTrue(tickUntil(() -> rival.isParryStaggered(level.m_46467_()), 10), "the attacker is parried");
        assertEquals(health, player.m_21223_());
        assertFalse(rival.hasActiveAttack(level.m_46467_()));

        // Held guard: the blow gets through reduced and costs guard meter.
        game.tick();
        tickUntil(() -> !rival.isParryStaggered(level.m_46467_()) && !rival.isCoolingDown(level.m_46467_()), 60);
        int meter = defender.getGuardMeter();
        float guarded = player.m_21223_();
        NYCombatManager.handleInput(attacker, NYCombatInputType.LIGHT);
        // The blow's damage is read from the attack that starts at once on handleInput, before any
        // tick.
        float blow = rival.getActiveAttack().attack().damage();
        assertTrue(tickUntil(() -> defender.getGuardMeter() < meter, 10), "the guard takes the hit");
        float taken = guarded - player.m_21223_();
        // Example: a blow of 4 must take more than 0 and less than 3.6 health.
        assertTrue(taken > 0.0F && taken < blow * 0.9F, "damage is reduced: " + taken + " of " + blow);

        // Perfect guard: a nine-tails jinchuriki in the full cloak (stage 2) takes nothing.
        idle(rival);
        player.getPersistentData().m_128405_(QuavivelVariables.JinchurikiTailsTag, 9);
        player.getPersistentData().m_128405_("quavivel:biju_cloak_level", 2);
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.BIJU_CLOAK_HELMET.get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.BIJU_CLOAK_BODY.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.BIJU_CLOAK_LEGS.get()));
        int fullMeter = defender.getGuardMeter();
        float cloaked = player.m_21223_();
        NYCombatManager.handleInput(attacker, NYCombatInputType.LIGHT);
        var swing = rival.getActiveAttack();
        // Waits up to 20 ticks for the swing to expire, so its whole window has been checked
        // before health is compared.
        tickUntil(() -> swing.isExpired(level.m_46467_()), 20);
        assertTrue(swing.hasAnyHit(), "the blow reached the guard");
        assertEquals(cloaked, player.m_21223_());
        // A perfect guard must not cost any guard meter.
        assertTrue(defender.getGuardMeter() >= fullMeter);
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS}) {
            player.m_8061_(slot, ItemStack.f_41583_);
        }
        player.getPersistentData().m_128473_(QuavivelVariables.JinchurikiTailsTag);

        // Guard break: an empty meter breaks and the defender is slowed.
        idle(rival);
        // With one point left, the next guarded blow empties the meter.
        defender.setGuardMeter(1);
        NYCombatManager.handleInput(attacker, NYCombatInputType.LIGHT);
        assertTrue(tickUntil(() -> defender.isGuardBroken(level.m_46467_()), 10), "the guard breaks");
        assertTrue(player.m_21023_(MobEffects.f_19597_));
        // The guard is lowered before the rival leaves, so the next test does not start still
        // guarding.
        send(new NYCombatGuardMessage(false));
        leave(attacker);
    }

    @Test
    void aBlowFromBehindAfterAGuardedBlowGetsFullKnockback() {
        enable();
        NYCombatState state = NYCombatManager.getState(player);
        // Up to 400 ticks for a guard break left by an earlier test to wear off, since the player
        // is shared between tests.
        tickUntil(() -> !state.isGuardBroken(level.m_46467_()), 400);
        idle(state);
        state.setGuardMeter(NYCombatState.MAX_GUARD);
        stand(player, 40.0, 0.0, 0.0F);
        // With the player at x 40 looking toward +Z, one dummy is 1.5 ahead and the other 1.5
        // behind.
        TrainingDummy front = TrainingDummy.spawn(level, 40.0, 1.5);
        TrainingDummy behind = TrainingDummy.spawn(level, 40.0, -1.5);
        // Moved up to y 64, level with the player, because TrainingDummy.spawn places them at y 0.
        front.m_6034_(40.0, 64.0, 1.5);
        behind.m_6034_(40.0, 64.0, -1.5);
        // A mob's blow blocked from the front, then another from behind a tick later.
        send(new NYCombatGuardMessage(true));
        // f_19802_ is zeroed before each m_6469_ call, so both hits are taken one tick apart.
        player.f_19802_ = 0;
        player.m_6469_(level.m_269111_().m_269333_(front), 1.0F);
        // The reduced knockback from the guarded front blow must be above 0 and below 0.4.
        double guarded = player.m_20184_().m_165924_();
        assertTrue(guarded > 0.0 && guarded < 0.4, "the guarded blow's knockback is reduced: " + guarded);
        game.tick();
        player.f_19802_ = 0;
        // Motion is zeroed first, so only the second blow's knockback is measured, and it must
        // come to exactly 0.4.
        player.m_20334_(0.0, 0.0, 0.0);
        player.m_6469_(level.m_269111_().m_269333_(behind), 1.0F);
        assertEquals(0.4, player.m_20184_().m_165924_(), 1.0E-6, "the unguarded blow from behind is not reduced");
        send(new NYCombatGuardMessage(false));
        front.m_146870_();
        behind.m_146870_();
    }

    @Test
    void movementDashInFourDirectionsAndBlockTraining() {
        enable();
        NYCombatState state = NYCombatManager.getState(player);
        stand(player, 40.0, 0.0, 0.0F);
        // Matched by ordinal, so the order of CombatDashDirection.values() must line up with this
        // array. With yaw 0, the first direction moves along +Z, the second along −Z, then +X and
        // −X.
        Vec3[] expected = {new Vec3(0, 0, 1), new Vec3(0, 0, -1), new Vec3(1, 0, 0), new Vec3(-1, 0, 0)};
        for (CombatDashDirection direction : CombatDashDirection.values()) {
            idle(state);
            // Waits up to 200 ticks until a dash is allowed and every charge is back, so each
            // direction starts the same way.
            tickUntil(() -> state.canDash(level.m_46467_()) && state.getDashCharges() == state.getMaxDashCharges(), 200);
            // Put back at the same spot facing +Z, because the previous dash moved the player.
            stand(player, 40.0, 0.0, 0.0F);
            send(new NYCombatDashMessage(direction));
            Vec3 motion = player.m_20184_();
            Vec3 flat = new Vec3(motion.f_82479_, 0.0, motion.f_82481_);
            assertTrue(flat.m_82553_() > 1.0, direction + " dash speed");
            // A dot product above 0.99 between unit vectors allows about 8.1° of error.
            assertTrue(flat.m_82541_().m_82526_(expected[direction.ordinal()]) > 0.99, direction + " dash direction");
        }

        idle(state);
        // Standing at x 40.5, z 0.5, a block centre, so the block one step ahead is straight in
        // front.
        stand(player, 40.5, 0.5, 0.0F);
        // The block the player punches: one block ahead of the eyes.
        BlockPos block = BlockPos.m_274446_(player.m_146892_().m_82549_(player.m_20154_()));
        level.m_7731_(block, Blocks.f_50069_.m_49966_(), 3);
        int stamina = state.getStamina();
        send(new NYCombatBlockTrainingMessage(block));
        assertTrue(state.getStamina() < stamina, "training costs stamina");
        assertTrue(state.isCoolingDown(level.m_46467_()));
        // The block is removed again so the spot is clear for later tests.
        level.m_7731_(block, Blocks.f_50016_.m_49966_(), 3);
    }

    @Test
    void lockOnRequestSyncAndAimAssist() {
        enable();
        stand(player, 60.0, 0.0, 0.0F);
        ServerPlayer target = join("Lockable", 60.0, 5.0, 180.0F);
        NYCombatState state = NYCombatManager.getState(player);

        // H, read by KeyBindings on the client tick, sends the lock-on request; the server answers on the next tick.
        game.client.f_91068_.m_90893_(0L, 72, 0, 1, 0);
        game.tick();
        game.client.f_91068_.m_90893_(0L, 72, 0, 0, 0);
        game.tick();
        // One tick for the key press to be read and the request sent, one for the server's answer.
        // After that both server state and client mirror hold the target's id.
        assertEquals(target.m_19879_(), state.getLockOnTargetId());
        assertEquals(target.m_19879_(), NYCombatClientState.getLockOnTargetId());

        // Looking 30 degrees off, an attack's direction is bent toward the lock.
        player.m_146922_(30.0F);
        var attack = CombatAttackRegistry.all().get("basic_taijutsu_dash_dynamic_entry");
        Vec3 toTarget = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
        Vec3 look = player.m_20154_();
        Vec3 assisted = NYCombatAimAssist.assistedLook(player, state, attack);
        // The assisted direction must point closer to the target than the player's own look with
        // its vertical part removed.
        assertTrue(assisted.m_82526_(toTarget) > new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_().m_82526_(toTarget));

        // Sending the toggle again clears the lock, and both sides then report -1.
        send(NYCombatLockOnClient.buildToggleMessage(game.client));
        assertEquals(-1, state.getLockOnTargetId());
        assertEquals(-1, NYCombatClientState.getLockOnTargetId());
        leave(target);
    }

    @Test
    void clientMirrorReceivesStateLockOnAndVisualSyncs() {
        enable();
        NYCombatState state = NYCombatManager.getState(player);
        idle(state);
        // Synced by hand and then ticked, so the client mirror reflects the state after idle.
        NYCombatManager.syncState(player);
        game.tick();
        assertTrue(NYCombatClientState.isEnabled());
        assertEquals(state.getMaxStamina(), NYCombatClientState.getMaxStamina());
        assertEquals(state.getGuardMeter(), NYCombatClientState.getGuardMeter());

        ServerPlayer other = join("Watched", 80.0, 0.0, 0.0F);
        NYCombatManager.toggle(other);
        // StartTracking is posted by hand so the server sends the other player's combat state to
        // the local player.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        game.tick();
        // A client-side copy of the other player, given the same entity id, so the mirror's
        // per-player lookups resolve to it.
        LocalPlayer otherOnClient = new LocalPlayer(game.client.f_91073_, other.m_36316_());
        otherOnClient.m_20234_(other.m_19879_());
        assertTrue(NYCombatClientState.isEnabled(otherOnClient));
        assertEquals("basic_taijutsu", NYCombatClientState.styleId(otherOnClient));

        // The timers count down between syncs.
        state.startActionCooldown(level.m_46467_(), 30);
        NYCombatManager.syncState(player);
        game.tick();
        int cooldown = NYCombatClientState.getActionCooldownTicks();
        game.tick();
        assertTrue(NYCombatClientState.getActionCooldownTicks() < cooldown);
        leave(other);
    }

    /**
     * Toggles only when the mode is off, since a second toggle would switch it off again.
     */
    private static void enable() {
        if (!NYCombatManager.getState(player).isEnabled()) {
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatToggleMessage());
            game.tick();
        }
    }

    /** Sends a message as the client does and runs one host tick. */
    private static void send(Object message) {
        QuavivelNetwork.PACKET_HANDLER.sendToServer(message);
        game.tick();
    }

    /**
     * The condition is checked before each tick, so zero ticks run if it already holds. It returns
     * a final check rather than failing, and callers decide whether a timeout matters.
     */
    private static boolean tickUntil(java.util.function.BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            game.tick();
        }
        return done.getAsBoolean();
    }

    /** Waits until the player can act again. */
    private static void idle(NYCombatState state) {
        // Gives up quietly after 400 ticks. Stamina counts as ready within 10 of the maximum.
        tickUntil(() -> {
            long now = level.m_46467_();
            return !state.hasActiveAttack(now) && !state.isCoolingDown(now) && !state.isDashLocked(now)
                    && !state.isParryStaggered(now) && state.getStamina() >= state.getMaxStamina() - 10;
        }, 400);
    }

    /**
     * Puts the entity at height 64 with level pitch, zero motion and m_6853_(true), so later
     * motion checks measure only what the test causes.
     */
    private static void stand(ServerPlayer who, double x, double z, float yaw) {
        who.m_6034_(x, 64.0, z);
        who.m_146922_(yaw);
        who.m_146926_(0.0F);
        who.m_20334_(0.0, 0.0, 0.0);
        who.m_6853_(true);
    }

    /**
     * The UUID is derived from "OfflinePlayer:" plus the name, so the same name gives the same
     * UUID in every test. The player is added to the level and the player list, and the login
     * event is posted so the mod's handlers run for it.
     */
    private static ServerPlayer join(String name, double x, double z, float yaw) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer joined = new ServerPlayer(game.server, level, profile);
        stand(joined, x, z, yaw);
        level.m_7967_(joined);
        game.server.m_6846_().addPlayer(joined);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        return joined;
    }

    private static void leave(ServerPlayer who) {
        // Removes the player through the server's player list, so players added by join do not
        // stay into later tests.
        game.server.m_6846_().m_11286_(who);
    }
}
