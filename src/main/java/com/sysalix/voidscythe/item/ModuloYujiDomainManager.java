/*
 * Stores the domain cooldown as an end game time under a tag of its own, through the
 * AbilityCooldowns tag helpers. resetCooldowns drops that whole tag, and AbilityCooldowns.clearAll
 * leaves it alone.
 */
package com.sysalix.voidscythe.item;

import net.minecraft.server.level.ServerPlayer;

/** The Modulo Yuji domain expansion's cooldown, kept apart from the per-item ability cooldowns. */
public final class ModuloYujiDomainManager {
    private static final String TAG = "voidscythe:modulo_domain_cooldowns";
    private static final String KEY = "domain_expansion";

    private ModuloYujiDomainManager() {
    }

    public static void startCooldown(ServerPlayer player, int ticks) {
        AbilityCooldowns.startIn(player, TAG, KEY, ticks);
    }

    public static boolean isOnCooldown(ServerPlayer player) {
        // Only a positive remainder counts; a missing key gives 0, so the cooldown is not running.
        return AbilityCooldowns.remaining(player, TAG, KEY) > 0;
    }

    public static void resetCooldowns(ServerPlayer player) {
        player.getPersistentData().m_128473_(TAG);
    }
}
