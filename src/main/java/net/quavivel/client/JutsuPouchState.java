/*
 * Tracks the jutsu pouch menu: open and hovered are static flags, while the stack list is rebuilt
 * from the live inventory on each call, so hovered indexes a list that can shift if the inventory
 * changes.
 */
package net.quavivel.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemJutsu;

/**
 * The jutsu pouch (hold left Alt): the jutsu items carried outside the selected hotbar slot, in inventory order, the
 * same list JutsuPouchSwapMessage walks on the server.
 */
public final class JutsuPouchState {
    private static boolean open;
    private static int hovered = -1;

    private JutsuPouchState() {
    }

    public static boolean isOpen() {
        return open;
    }

    public static boolean canOpen(Minecraft mc) {
        return mc.f_91074_ != null && !pouchStacks(mc).isEmpty();
    }

    /**
     * Opening does not check canOpen itself.
     */
    public static void open() {
        hovered = -1;
        open = true;
    }

    public static void close() {
        open = false;
        hovered = -1;
    }

    public static List<ItemStack> pouchStacks(Minecraft mc) {
        List<ItemStack> stacks = new ArrayList<>();
        if (mc.f_91074_ == null) {
            return stacks;
        }
        Inventory inventory = mc.f_91074_.m_150109_();
        for (int slot = 0; slot < inventory.f_35974_.size(); slot++) {
            ItemStack stack = inventory.f_35974_.get(slot);
            // Skips the slot at index inventory.f_35977_; the others keep slot order.
            if (slot != inventory.f_35977_ && stack.m_41720_() instanceof ItemJutsu.Base) {
                stacks.add(stack);
            }
        }
        return stacks;
    }

    public static int computeHovered(Minecraft mc) {
        // E.g. four stacks give 90° sectors; a cursor at 100° gives (100 + 45) % 360 / 90 = 1.6,
        // so index 1.
        hovered = open ? RadialMenu.sector(mc, pouchStacks(mc).size()) : -1;
        return hovered;
    }

    public static int getHovered() {
        return hovered;
    }
}
