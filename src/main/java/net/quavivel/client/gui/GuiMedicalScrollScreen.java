package net.quavivel.client.gui;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.quavivel.gui.GuiMedicalScroll;

/** Screen of the medical scroll's menu (no slots); paired with its menu type by V6NydoClient. */
public class GuiMedicalScrollScreen extends AbstractContainerScreen<GuiMedicalScroll.Menu> {
    public GuiMedicalScrollScreen(GuiMedicalScroll.Menu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
