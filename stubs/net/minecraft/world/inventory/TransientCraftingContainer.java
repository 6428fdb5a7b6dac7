// Stand-in for Minecraft's TransientCraftingContainer: a width x height crafting grid held by a menu.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements CraftingContainer {
    private final NonNullList<ItemStack> items;

    public TransientCraftingContainer(int width, int height) {
        this.items = NonNullList.m_122780_(width * height, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Notifies no menu; Minecraft's grid calls slotsChanged.
        items.set(slot, stack);
    }
}
