package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.network.ChakraSyncMessage;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;

/**
 * The expansion's chakra pool, kept in the player's persistent data ("V6Chakra" out of "V6ChakraMaximum"). A chakra
 * item in either hand opens the pool; it refills while one is held.
 */
public final class ChakraSystem {
    /**
     * Both keys live in the player's persistent data, so they are kept with the player's saved
     * data.
     */
    public static final String CHAKRA = "V6Chakra";
    public static final String MAXIMUM = "V6ChakraMaximum";
    public static final int DEFAULT_MAXIMUM = 500;
    /** Chakra regained per second while a chakra item is held. */
    private static final int REGEN_PER_SECOND = 5;

    /**
     * Java cannot create a generic array directly, so this raw array needs the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static final RegistryObject<Item>[] CHAKRA_ITEMS = new RegistryObject[] {
            V6Items.MENMA_RELEASE, V6Items.TEN_SHADOWS, V6Items.MALEVOLENT_LIMITLESS, V6Items.BASE_SHARINGAN,
            V6Items.AMATERASU_MANGEKYO, V6Items.KAMUI_MANGEKYO, V6Items.ETERNAL_MANGEKYO, V6Items.RINNEGAN};

    /** True while the player holds a chakra item in either hand. */
    public static boolean canUseChakra(Player player) {
        // Either hand counts, so the pool is open while any listed item is held in the offhand.
        return isChakraItem(player.m_21205_()) || isChakraItem(player.m_21206_());
    }

    private static boolean isChakraItem(ItemStack stack) {
        for (RegistryObject<Item> item : CHAKRA_ITEMS) {
            // Only the item is compared; its count and tag do not matter.
            if (stack.m_150930_(item.get())) {
                return true;
            }
        }
        return false;
    }

    public static int get(Player player) {
        CompoundTag data = player.getPersistentData();
        // A player with no stored value reads as full. A new player starts at the maximum, for
        // example 500.
        return data.m_128441_(CHAKRA) ? data.m_128451_(CHAKRA) : maximum(player);
    }

    public static int maximum(Player player) {
        CompoundTag data = player.getPersistentData();
        return data.m_128441_(MAXIMUM) ? data.m_128451_(MAXIMUM) : DEFAULT_MAXIMUM;
    }

    /** Spends exactly {@code cost}, or nothing (with a message) when the pool holds less. */
    public static boolean spendExact(ServerPlayer player, int cost) {
        // A zero or negative cost succeeds with no message and no change to the pool.
        int current = get(player);
        if (cost <= 0) {
            return true;
        }
        // Nothing is spent on failure; the message shows current against cost, e.g. "(30/50)".
        if (current < cost) {
            player.m_5661_(Component.m_237113_("Not enough chakra (" + current + "/" + cost + ")").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        set(player, current - cost);
        return true;
    }

    /** Gives back chakra, never above the maximum. */
    public static void restore(ServerPlayer player, int amount) {
        set(player, Math.min(maximum(player), get(player) + Math.max(0, amount)));
    }

    /**
     * Each write also stores the maximum, so the default is fixed in the data the first time
     * chakra changes. Values are floored at 0 here; the upper limit is left to callers.
     */
    private static void set(Player player, int value) {
        player.getPersistentData().m_128405_(MAXIMUM, maximum(player));
        player.getPersistentData().m_128405_(CHAKRA, Math.max(0, value));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // This runs once per second: only on the server, only at the end phase, on every 20th
        // player tick, and only while a chakra item is held. At 5 per second, an empty 500 pool
        // refills in 100 seconds.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0 || !canUseChakra(player)) {
            return;
        }
        int current = get(player);
        // A pool already at or above the maximum is left as it is, and never lowered.
        if (current < maximum(player)) {
            set(player, Math.min(maximum(player), current + REGEN_PER_SECOND));
        }
    }

    /** What each player's chakra bar was last told, so a sync goes out only when it changes. */
    private static final Map<ServerPlayer, HudState> SHOWN = new WeakHashMap<>();

    /**
     * Record equality compares all three fields, so a change in any of them triggers a sync.
     */
    private record HudState(int current, int maximum, boolean visible) {
    }

    /** Keeps the player's chakra bar in step: shown with current/maximum while a chakra item is held, hidden otherwise. */
    @SubscribeEvent
    public static void syncHud(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        HudState state = new HudState(get(player), maximum(player), canUseChakra(player));
        // put returns the previous state, or null the first time. A player's first tick therefore
        // always sends, and so does a respawned player, who is a new key.
        if (!state.equals(SHOWN.put(player, state))) {
            V6Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ChakraSyncMessage(state.current(), state.maximum(), state.visible()));
        }
    }

    /** The pool survives death. */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Only keys the old player actually had are copied; a missing key stays missing and reads
        // as the default.
        CompoundTag old = event.getOriginal().getPersistentData();
        for (String key : new String[] {CHAKRA, MAXIMUM}) {
            if (old.m_128441_(key)) {
                event.getEntity().getPersistentData().m_128405_(key, old.m_128451_(key));
            }
        }
    }

    private ChakraSystem() {
    }
}
