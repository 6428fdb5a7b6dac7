package com.sysalix.voidscythe.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * An item with a list of named abilities: one is selected (kept in the stack), the primary use fires it and the
 * secondary use moves the selection.
 */
public interface LegendaryAbilityItem {
    boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack);

    boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack);

    /**
     * Asked per stack, so the ability list may differ between stacks of one item.
     */
    int getAbilityCount(ItemStack stack);

    String getAbilityName(ItemStack stack, int index);

    /**
     * The selection is read from the stack, so it travels with the item.
     */
    int getSelectedAbilityIndex(ItemStack stack);

    boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index);
}
