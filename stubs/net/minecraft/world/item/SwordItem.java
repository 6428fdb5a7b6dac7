// Stand-in for Minecraft's SwordItem: the item class of a sword (combat code tells weapons apart by class).
package net.minecraft.world.item;

/**
 * No tier or attack stats.
 */
public class SwordItem extends Item {
    public SwordItem(Properties properties) {
        super(properties);
    }
}
