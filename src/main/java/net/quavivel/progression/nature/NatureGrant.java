package net.quavivel.progression.nature;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Chakra nature affinities. An affinity is recorded once in the player's data (by item id) and comes with one copy
 * of its nature item; a player never holds two of the same nature item.
 */
public final class NatureGrant {
    public static final String AFFINITIES_KEY = "quavivel:nature_affinities";

    public static boolean hasAffinity(Player player, Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return false;
        }
        ListTag list = player.getPersistentData().m_128437_(AFFINITIES_KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            // Ids are compared as full "namespace:path" strings.
            if (list.m_128778_(i).equals(id.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the affinity (once) and, when {@code giveItem} is set, hands the player the nature item if they hold
     * none (dropped at their feet when the inventory is full).
     */
    public static void ensureAffinity(ServerPlayer player, Item item, boolean giveItem) {
        // A null or unregistered item records nothing and gives nothing.
        ResourceLocation id = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return;
        }
        if (!hasAffinity(player, item)) {
            ListTag list = player.getPersistentData().m_128437_(AFFINITIES_KEY, 8);
            list.add(StringTag.m_129297_(id.toString()));
            // Written back after the add, so the key holds the list with the new entry.
            player.getPersistentData().m_128365_(AFFINITIES_KEY, list);
        }
        // Any copy in the scanned inventory counts. The item is still given when the affinity
        // already existed but the player holds no copy.
        if (giveItem && countOf(player, item) == 0) {
            ItemStack stack = new ItemStack(item);
            if (!player.m_36356_(stack)) {
                player.m_36176_(stack, false);
            }
        }
    }

    /** Removes extra copies of every affinity's nature item, keeping the first stack found. */
    public static void dedupeAll(ServerPlayer player) {
        Set<Item> seen = new HashSet<>();
        // Slots are scanned in index order, so the stack in the lowest slot is the one kept.
        var items = player.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41619_() || !hasAffinity(player, stack.m_41720_())) {
                continue;
            }
            if (!seen.add(stack.m_41720_())) {
                // A later stack of an item already seen is emptied whole, and the first stack is
                // cut to one. For example, stacks of 3 and 2 leave a single item.
                items.set(i, ItemStack.f_41583_);
            } else if (stack.m_41613_() > 1) {
                stack.m_41764_(1);
            }
        }
    }

    private static int countOf(Player player, Item item) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                // Sums stack sizes, so one stack of 3 counts as 3.
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private NatureGrant() {
    }
}
