// Stand-in for Minecraft's AbstractContainerMenu: an open container screen's server-side menu, identified by its type and window id.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Holds no slots, unlike Minecraft's menu.
 */
public abstract class AbstractContainerMenu {
    /** containerId */
    public final int f_38840_;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** stillValid: whether the player may keep the menu open. */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack: shift-click transfer out of a slot; returns what was moved. */
    public abstract ItemStack m_7648_(Player player, int slot);
}
