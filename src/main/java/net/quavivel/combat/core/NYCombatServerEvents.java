/*
 * Routes Forge events into the combat managers. Per-player and server ticks drive state updates
 * and timed cleanup, and hurt and knockback events go to the guard logic. Logout hands the player
 * to NYCombatManager.forget. Login, respawn and dimension change push combat, visual, lock-on,
 * sage mode and progression state to the owner. A player entering a viewer's tracking range sends
 * only its visual state to that viewer.
 */
package net.quavivel.combat.core;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.SageModeState;
import net.quavivel.combat.attack.CombatFeedback;
import net.quavivel.combat.guard.GuardManager;
import net.quavivel.combat.progression.NYCombatProgression;

/** Joins combat mode to the game: per-tick updates, guard on damage, map cleanup and the syncs around a session. */
@Mod.EventBusSubscriber(modid = "quavivel")
public final class NYCombatServerEvents {
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs in the END phase only, and the pattern match skips client-side player entities, so
        // each server player is updated once per tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            NYCombatManager.tick(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            // Both cleanups receive the same gameTime value for this tick.
            long gameTime = event.getServer().m_129783_().m_46467_();
            GuardManager.tickCleanup(gameTime);
            CombatFeedback.tickCleanup(gameTime);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        GuardManager.handleLivingHurt(event);
    }

    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        GuardManager.handleLivingKnockBack(event);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Nothing is synced here, since the client is leaving.
            NYCombatManager.forget(player);
        }
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        syncAll(event);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        syncAll(event);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        syncAll(event);
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Clone only copies progression from the old player entity to the new one; the respawn
        // handler sends it to the client.
        NYCombatProgression.copyToClone(event.getOriginal(), event.getEntity());
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer viewer) {
            // Only player targets are handled: the viewer receives that player's enabled, guard
            // and style state so it can render the stance.
            NYCombatManager.syncVisualStateTo(target, viewer);
        }
    }

    /**
     * Sends five separate syncs to the one player, so a client that was just created or moved ends
     * up with a full picture.
     */
    private static void syncAll(PlayerEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            NYCombatManager.syncState(player);
            NYCombatManager.syncVisualState(player);
            NYCombatManager.syncLockOn(player);
            SageModeState.sync(player);
            NYCombatProgression.syncToClient(player);
        }
    }

    private NYCombatServerEvents() {
    }
}
