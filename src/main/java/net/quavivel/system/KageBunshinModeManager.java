package net.quavivel.system;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.quavivel.entity.EntityKageBunshin;

/**
 * Shadow-clone command mode: while a player has live clones, the F key toggles them between fighting the caster's
 * target and holding back at the caster's side.
 */
public final class KageBunshinModeManager {
    public static final String HOLD_KEY = "quavivel:kage_bunshin_hold";

    /** F belongs to the clones while the player has any. */
    public static boolean isKageBunshinSelected(Player player) {
        // Checked on every call from the live clones, so F is released as soon as the last clone
        // is gone.
        return !EntityKageBunshin.getLiveClones(player).isEmpty();
    }

    public static boolean isHolding(Player player) {
        return player.getPersistentData().m_128471_(HOLD_KEY);
    }

    /** Switches fight / hold; holding clones drop their targets at once. Returns whether they now hold. */
    public static boolean toggleMode(ServerPlayer player) {
        boolean hold = !isHolding(player);
        // The mode is kept in the player's data and outlives the clones, so new clones start in
        // the last mode set.
        player.getPersistentData().m_128379_(HOLD_KEY, hold);
        if (hold) {
            // Targets are cleared only when switching to hold. Switching to fight sets no target.
            for (EntityKageBunshin.EC clone : EntityKageBunshin.getLiveClones(player)) {
                clone.m_6710_(null);
            }
        }
        return hold;
    }

    private KageBunshinModeManager() {
    }
}
