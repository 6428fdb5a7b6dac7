// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen; broadcasting counts the syncs it would send.
package net.minecraft.world.inventory;

public class InventoryMenu {
    private int broadcasts;
    private final CraftingContainer craftSlots = new TransientCraftingContainer(2, 2);

    /** getCraftSlots: the 2x2 crafting grid. */
    public CraftingContainer m_39730_() {
        return craftSlots;
    }

    public void m_38946_() {
        broadcasts++;
    }

    public int broadcasts() {
        return broadcasts;
    }
}
