package com.sysalix.voidscythe.item;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Named ability cooldowns per player and item, kept in the player's persistent data as the game time each one ends.
 * A check that finds a running cooldown tells the player how long is left.
 */
public final class AbilityCooldowns {
    /**
     * One compound under the player's persistent data holds every item's cooldowns, keyed "item
     * id|ability".
     */
    private static final String TAG = "voidscythe:ability_cooldowns";

    private AbilityCooldowns() {
    }

    public static boolean isOnCooldown(ServerPlayer player, ItemStack stack, String ability) {
        return isOnCooldown(player, stack.m_41720_(), ability);
    }

    public static boolean isOnCooldown(ServerPlayer player, Item item, String ability) {
        long left = remaining(player, TAG, key(item, ability));
        if (left <= 0) {
            return false;
        }
        // Converts ticks to seconds at 20 per second: 30 ticks left shows "1.5s".
        player.m_5661_(Component.m_237113_(ability + " is on cooldown (" + String.format("%.1f", left / 20.0) + "s)")
                .m_130940_(ChatFormatting.RED), true);
        return true;
    }

    public static void start(ServerPlayer player, ItemStack stack, String ability, int ticks) {
        start(player, stack.m_41720_(), ability, ticks);
    }

    public static void start(ServerPlayer player, Item item, String ability, int ticks) {
        startIn(player, TAG, key(item, ability), ticks);
    }

    /**
     * Clears only this tag. The domain and Unlimited Blade Works cooldowns live under their own
     * tags and keep running.
     */
    public static void clearAll(ServerPlayer player) {
        player.getPersistentData().m_128473_(TAG);
    }

    /** Ticks left on the named cooldown in the player's compound tag; 0 or less when it is not running. */
    static long remaining(ServerPlayer player, String tag, String key) {
        CompoundTag cooldowns = player.getPersistentData().m_128469_(tag);
        // The tag stores an end time, not a countdown, so nothing has to tick. A missing key gives
        // 0, which means ready.
        return cooldowns.m_128441_(key) ? cooldowns.m_128454_(key) - player.m_9236_().m_46467_() : 0;
    }

    static void startIn(ServerPlayer player, String tag, String key, int ticks) {
        CompoundTag cooldowns = player.getPersistentData().m_128469_(tag);
        // Starting again overwrites the end time rather than extending it. For example, game time
        // 1000 plus 60 ticks ends at 1060.
        cooldowns.m_128356_(key, player.m_9236_().m_46467_() + ticks);
        // Put back so that the compound is kept in the persistent data even when it was not there
        // before.
        player.getPersistentData().m_128365_(tag, cooldowns);
    }

    private static String key(Item item, String ability) {
        // A null item keys as "empty", so every cooldown started without an item shares that key.
        Object id = item == null ? "empty" : ForgeRegistries.ITEMS.getKey(item);
        return id + "|" + ability;
    }
}
