/*
 * A menu with no slots that stays valid only while its player is alive.
 */
package net.quavivel.gui;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** The Sharingan crow's menu: it holds no slots, and stays open while its player lives. */
public class SharinganCrowMenu extends AbstractContainerMenu {
    /**
     * The inventory and extra data are not read; only the menu type and container id are passed
     * on.
     */
    public SharinganCrowMenu(int containerId, Inventory inventory, FriendlyByteBuf data) {
        super(V6NydoRegistries.SHARINGAN_CROW_MENU.get(), containerId);
    }

    @Override
    public boolean m_6875_(Player player) {
        return player.m_6084_();
    }

    @Override
    public ItemStack m_7648_(Player player, int slot) {
        // With no slots, a shift-click moves nothing and returns the empty stack.
        return ItemStack.f_41583_;
    }
}
