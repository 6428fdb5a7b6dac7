package net.quavivel.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The Tenseigan, whose chakra mode only the eye's own (or a not yet claimed eye's) wearer can enter. */
public final class ItemTenseigan {
    private ItemTenseigan() {
    }

    public static boolean canUseChakraMode(ItemStack stack, Player player) {
        // A null stack, a null player or any other item never allows it.
        if (stack == null || player == null || !(stack.m_41720_() instanceof Base eye)) {
            return false;
        }
        // An eye with no owner id is open to any wearer; a claimed eye is open only to its owner.
        return eye.getOwnerId(stack) == null || eye.isOwner(stack, player);
    }

    public static class Base extends ItemDojutsu.Base {
        public Base(Item.Properties properties) {
            super(properties);
        }
    }
}
