/*
 * Keeps a per-player mask state in the player's persistent data: an awakening end time, a mask
 * index into MASK_NAMES and an on/off flag. beginAwakening starts a 200-tick timer, and the player
 * tick handler completes it by picking a mask. toggle then switches that mask on or off, which
 * grants or strips a fixed set of owner-tagged items. While the flag is on, the tick handler keeps
 * renewing status effects and restoring missing items, and the damage handler adds per-mask
 * effects to the wearer's hits. Each state change is sent to the player and to everyone tracking
 * them through sync.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.network.HollowMaskSyncMessage;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;

public final class HollowficationSystem {

    public static final String MASK_TAG = "voidscythe:hollow_mask";
    public static final String ACTIVE_TAG = "voidscythe:hollow_mask_active";
    public static final String AWAKEN_END_TAG = "voidscythe:hollow_awakening_end";
    /**
     * These two keys go on item stacks, not on the player; isOwned needs both before a stack
     * counts as one of this system's items.
     */
    public static final String GENERATED_TAG = "voidscythe:hollow_generated";
    public static final String OWNER_TAG = "voidscythe:hollow_owner";

    /**
     * Positions matter: applyBuffs and damage switch on these same indices 0 to 7, so reordering
     * the names changes which effects each name gives.
     */
    public static final String[] MASK_NAMES = {"Dark", "Fire", "Ice", "Mind", "Poison", "Power", "Speed", "Wind"};

    /**
     * ensurePowerItems keeps one owned stack of each of these in the inventory while the mask is
     * active.
     */
    private static final List<RegistryObject<Item>> POWER_ITEMS = List.of(
            V6Items.HOLLOW_CERO,
            V6Items.HOLLOW_BALA,
            V6Items.HOLLOW_SONIDO,
            V6Items.HOLLOW_HIERRO,
            V6Items.HOLLOW_REGENERATION,
            V6Items.HOLLOW_GARGANTA
    );

    private HollowficationSystem() {
    }

    public static boolean beginAwakening(ServerPlayer player) {
        // A stored end time above zero means an awakening is still running; a second call during
        // it is refused with false.
        if (player.getPersistentData().m_128454_(AWAKEN_END_TAG) > 0L) {
            player.m_5661_(Component.m_237113_("The Hogyoku is already reshaping your soul.")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
            return false;
        }

        // Any active mask is switched off silently and its items removed, so an awakening always
        // starts from the inactive state.
        deactivate(player, false);
        // Stores an absolute game time, for example 1000 + 200 = 1200, which the tick handler
        // compares against.
        player.getPersistentData().m_128356_(AWAKEN_END_TAG, player.m_284548_().m_46467_() + 200L);
        // Both effects last 200 ticks, the same span as the timer, so they wear off about when the
        // mask is chosen.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 200, 0, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 2, false, false, true));
        player.m_5661_(Component.m_237113_("The Hogyoku is reshaping your soul...")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), false);
        return true;
    }

    public static void toggle(ServerPlayer player) {
        if (player.getPersistentData().m_128454_(AWAKEN_END_TAG) > 0L) {
            player.m_5661_(Component.m_237113_("Your Hollowfication is still forming.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        int mask = getMask(player);
        // getMask returns -1 before any awakening, which this range check rejects along with any
        // stored index outside MASK_NAMES.
        if (mask < 0 || mask >= MASK_NAMES.length) {
            player.m_5661_(Component.m_237113_("Use a Hogyoku to awaken Hollowfication first.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (isActive(player)) {
            deactivate(player, true);
        } else {
            activate(player);
        }
    }

    private static void activate(ServerPlayer player) {
        player.getPersistentData().m_128379_(ACTIVE_TAG, true);
        ensurePowerItems(player);
        sync(player);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11767_, SoundSource.PLAYERS, 1.0F, 0.65F);
        // The mask index here has already passed the range check in toggle, the only caller.
        player.m_5661_(Component.m_237113_(MASK_NAMES[getMask(player)] + " Hollow Mask equipped")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), true);
    }

    private static void deactivate(ServerPlayer player, boolean announce) {
        boolean wasActive = isActive(player);
        player.getPersistentData().m_128379_(ACTIVE_TAG, false);
        removePowerItems(player);
        sync(player);
        if (wasActive) {
            // The sound plays only on a real change, so silent calls on an already inactive
            // player, as from death or beginAwakening, stay quiet.
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11824_, SoundSource.PLAYERS, 0.8F, 0.8F);
        }
        if (announce) {
            player.m_5661_(Component.m_237113_("Hollow Mask dismissed").m_130940_(ChatFormatting.GRAY), true);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick on the server only; the pattern binding also gives the ServerPlayer
        // needed by the calls below.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        long awakenEnd = player.getPersistentData().m_128454_(AWAKEN_END_TAG);
        // With an end time of 1200, the awakening finishes on the first tick whose game time is
        // 1200 or later, whether or not the mask is active.
        if (awakenEnd > 0L && player.m_284548_().m_46467_() >= awakenEnd) {
            finishAwakening(player);
        }

        if (!isActive(player)) {
            return;
        }
        // Effects from add last 30 ticks and are renewed every 10, so they never lapse while
        // active; lost items are restored at most every 40 ticks.
        if (player.f_19797_ % 10 == 0) {
            applyBuffs(player);
        }
        if (player.f_19797_ % 40 == 0) {
            ensurePowerItems(player);
        }
    }

    private static void finishAwakening(ServerPlayer player) {
        int old = getMask(player);
        int selected = player.m_217043_().m_188503_(MASK_NAMES.length);
        // Reroll to a mask different from the previous one
        if (old >= 0 && selected == old) {
            // Adding 1 plus a roll of 0 to 6 skips the old index: with old = 3 the result is 4, 5,
            // 6, 7, 0, 1 or 2, never 3, and every other mask stays equally likely.
            selected = (selected + 1 + player.m_217043_().m_188503_(MASK_NAMES.length - 1)) % MASK_NAMES.length;
        }
        // Resetting the end time to 0 stops the tick handler from finishing again and lets toggle
        // proceed.
        player.getPersistentData().m_128356_(AWAKEN_END_TAG, 0L);
        player.getPersistentData().m_128405_(MASK_TAG, selected);
        // A newly chosen mask always starts off; the player must toggle it to get effects and
        // items.
        player.getPersistentData().m_128379_(ACTIVE_TAG, false);
        sync(player);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.7F, 1.45F);
        player.m_5661_(Component.m_237113_("Hollowfication awakened: " + MASK_NAMES[selected] + " Mask")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        player.m_5661_(Component.m_237113_("Press M to equip it and receive your Hollow powers.")
                .m_130940_(ChatFormatting.GRAY), false);
    }

    private static void applyBuffs(ServerPlayer player) {
        add(player, MobEffects.f_19600_, 0);
        add(player, MobEffects.f_19606_, 0);

        switch (getMask(player)) {
            case 0 -> add(player, MobEffects.f_19611_, 0);
            case 1 -> add(player, MobEffects.f_19607_, 0);
            // The same effect as the second common line, at a higher amplifier, so this mask
            // raises that bonus rather than adding a new one.
            case 2 -> add(player, MobEffects.f_19606_, 1);
            case 3 -> add(player, MobEffects.f_19617_, 0);
            case 4 -> {
                // The effect this mask puts on targets in damage is removed from the wearer on
                // each refresh.
                player.m_21195_(MobEffects.f_19614_);
                add(player, MobEffects.f_19605_, 0);
            }
            // Raises the first common effect from amplifier 0 to 2 for this mask.
            case 5 -> add(player, MobEffects.f_19600_, 2);
            case 6 -> {
                add(player, MobEffects.f_19596_, 2);
                add(player, MobEffects.f_19603_, 1);
            }
            case 7 -> {
                add(player, MobEffects.f_19596_, 1);
                add(player, MobEffects.f_19591_, 0);
            }
            default -> {
            }
        }
    }

    private static void add(ServerPlayer player, MobEffect effect, int amplifier) {
        // Marked ambient with particles hidden and the icon shown, lasting 30 ticks so the 10-tick
        // refresh keeps it running.
        player.m_7292_(new MobEffectInstance(effect, 30, amplifier, true, false, true));
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent event) {
        // Only hits whose source entity is a player wearing an active mask are changed; the
        // damaged entity may be any living entity.
        if (!(event.getSource().m_7639_() instanceof Player attacker) || !isActive(attacker)) {
            return;
        }
        int mask = getMask(attacker);
        // Masks 0, 1, 2 and 4 each add one effect to the target (fire for 4 seconds, or an 80- or
        // 60-tick effect); the other masks add none here.
        if (mask == 1) {
            event.getEntity().m_20254_(4);
        } else if (mask == 2) {
            event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
        } else if (mask == 4) {
            event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 1));
        } else if (mask == 0) {
            event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
        }
        if (mask == 5) {
            // Mask 5 scales the final damage, so a hit of 8 becomes 10.
            event.setAmount(event.getAmount() * 1.25F);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Dying turns the mask off and removes the items silently, before any respawn copy.
            deactivate(player, false);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only the mask index carries over to the new player entity; the active flag and any
        // running awakening are reset, so an unfinished awakening is lost.
        int mask = getMask(event.getOriginal());
        if (mask >= 0) {
            player.getPersistentData().m_128405_(MASK_TAG, mask);
        }
        player.getPersistentData().m_128379_(ACTIVE_TAG, false);
        player.getPersistentData().m_128356_(AWAKEN_END_TAG, 0L);
        // Clears any owned stacks the new entity already holds, so it starts with no power items.
        removePowerItems(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer watcher) || !(event.getTarget() instanceof ServerPlayer target)) {
            return;
        }
        // Sends the target's current state to this one watcher only, so a player who comes into
        // view shows the right mask without a full sync.
        V6Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> watcher), new HollowMaskSyncMessage(target.m_19879_(), getMask(target), isActive(target)));
    }

    public static int getMask(Player player) {
        // Returns -1 when the key is absent, which callers treat as no mask yet.
        return player.getPersistentData().m_128441_(MASK_TAG) ? player.getPersistentData().m_128451_(MASK_TAG) : -1;
    }

    public static boolean isActive(Player player) {
        return player.getPersistentData().m_128471_(ACTIVE_TAG);
    }

    public static void sync(ServerPlayer player) {
        // Goes to the player and to everyone tracking them, keeping clients in step with the
        // server state.
        V6Network.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new HollowMaskSyncMessage(player.m_19879_(), getMask(player), isActive(player)));
    }

    /**
     * An item counts as present only if one of its stacks in the main inventory or the off hand is
     * generated and owned by this player. A plain copy of the item does not count.
     */
    private static void ensurePowerItems(ServerPlayer player) {
        UUID owner = player.m_20148_();
        for (RegistryObject<Item> entry : POWER_ITEMS) {
            Item item = entry.get();
            boolean found = Stream.concat(player.m_150109_().f_35974_.stream(), player.m_150109_().f_35976_.stream())
                    .anyMatch(candidate -> candidate.m_150930_(item) && isOwned(candidate, owner));
            if (found) {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            stack.m_41784_().m_128379_(GENERATED_TAG, true);
            stack.m_41784_().m_128362_(OWNER_TAG, owner);
            // If the inventory is full, the item waits for a free slot at a later check; it is
            // not dropped, since a dropped item is never found again.
            player.m_150109_().m_36054_(stack);
        }
    }

    private static void removePowerItems(ServerPlayer player) {
        UUID owner = player.m_20148_();
        // Clears every matching stack regardless of item type, with no count limit, using the same
        // owner test as ensurePowerItems.
        player.m_150109_().m_36022_(stack -> isOwned(stack, owner), Integer.MAX_VALUE, player.f_36095_.m_39730_());
    }

    public static boolean isOwned(ItemStack stack, UUID owner) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag, no generated flag, no stored UUID or a different owner fails, so
        // copies and other players' items are left alone.
        return tag != null
                && tag.m_128471_(GENERATED_TAG)
                && tag.m_128403_(OWNER_TAG)
                && owner.equals(tag.m_128342_(OWNER_TAG));
    }
}
