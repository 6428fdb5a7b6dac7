package net.quavivel.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.quavivel.gui.SharinganCrowMenu;

/** Screen of the Sharingan crow's menu (no slots); paired with its menu type by V6NydoClient. */
public class SharinganCrowScreen extends AbstractContainerScreen<SharinganCrowMenu> {
    public SharinganCrowScreen(SharinganCrowMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** The panel with the title; the menu holds nothing else to show. */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Translucent dark fill over the panel rectangle. Alpha 0xC0 lets the world behind show
        // through.
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xC0101010);
        // Title centred across the panel, 6 pixels below its top edge.
        graphics.m_280137_(f_96547_, f_96539_.getString(), f_97735_ + f_97726_ / 2, f_97736_ + 6, 0xFFFFFFFF);
    }
}
