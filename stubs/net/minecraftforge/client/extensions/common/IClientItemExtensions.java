// Stand-in for Forge's IClientItemExtensions: an item's client hooks, here its custom renderer.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The extensions the item installed in initializeClient, or DEFAULT. */
    static IClientItemExtensions of(Item item) {
        return item.getRenderPropertiesInternal() instanceof IClientItemExtensions extensions ? extensions : DEFAULT;
    }

    /** Vanilla's item renderer draws items that name none (null). */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Forge's default returns the vanilla block-entity item renderer, not null.
        return null;
    }
}
