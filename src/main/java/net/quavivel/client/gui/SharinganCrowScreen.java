package net.quavivel.client.gui;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.quavivel.gui.SharinganCrowMenu;

/** Screen of the Sharingan crow's menu (no slots); paired with its menu type by V6NydoClient. */
public class SharinganCrowScreen extends AbstractContainerScreen<SharinganCrowMenu> {
    public SharinganCrowScreen(SharinganCrowMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
