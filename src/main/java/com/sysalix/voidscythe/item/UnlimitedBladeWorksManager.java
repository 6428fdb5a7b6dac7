/*
 * Keeps the reality marble's cooldown as an end game time in a separate persistent-data tag, using
 * the AbilityCooldowns helpers. AbilityCooldowns.clearAll never touches this tag; resetCooldowns
 * removes it.
 */
package com.sysalix.voidscythe.item;

import net.minecraft.server.level.ServerPlayer;

/** The Unlimited Blade Works reality marble's cooldown, kept apart from the per-item ability cooldowns. */
public final class UnlimitedBladeWorksManager {
    private static final String TAG = "voidscythe:ubw_cooldowns";
    private static final String KEY = "unlimited_blade_works";

    private UnlimitedBladeWorksManager() {
    }

    public static void startCooldown(ServerPlayer player, int ticks) {
        AbilityCooldowns.startIn(player, TAG, KEY, ticks);
    }

    public static boolean isOnCooldown(ServerPlayer player) {
        // A key that was never set yields 0 ticks left, which reads as no cooldown.
        return AbilityCooldowns.remaining(player, TAG, KEY) > 0;
    }

    public static void resetCooldowns(ServerPlayer player) {
        player.getPersistentData().m_128473_(TAG);
    }
}
