// Stand-in for Forge's IContainerFactory: builds a menu from its window id, the player's inventory and the extra data the server sent.
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Forge's IContainerFactory also extends MenuType.MenuSupplier, whose two-argument create passes
 * null data; this stub has neither.
 */
public interface IContainerFactory<T extends AbstractContainerMenu> {
    T create(int windowId, Inventory inventory, FriendlyByteBuf data);
}
