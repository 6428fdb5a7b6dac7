// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen; broadcasting counts the syncs it would send.
package net.minecraft.world.inventory;

public class InventoryMenu {
    private int broadcasts;

    public void m_38946_() {
        broadcasts++;
    }

    public int broadcasts() {
        return broadcasts;
    }
}
