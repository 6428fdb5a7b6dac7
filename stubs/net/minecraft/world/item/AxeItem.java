// Stand-in for Minecraft's AxeItem: the item class of an axe (combat code tells weapons apart by class).
package net.minecraft.world.item;

/**
 * No tier, attack stats or stripping.
 */
public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
