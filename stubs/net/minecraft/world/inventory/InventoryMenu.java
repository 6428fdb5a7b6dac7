// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen and its crafting grid.
package net.minecraft.world.inventory;

/**
 * Unlike Minecraft's, extends no menu class.
 */
public class InventoryMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(2, 2);

    /** getCraftSlots: the 2x2 crafting grid. */
    public CraftingContainer m_39730_() {
        return craftSlots;
    }

    /** broadcastChanges: there is no remote screen to sync in the stand-in. */
    public void m_38946_() {
    }
}
