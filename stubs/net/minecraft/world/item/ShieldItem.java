// Stand-in for Minecraft's ShieldItem: the item class of a shield (combat code tells weapons apart by class).
package net.minecraft.world.item;

/**
 * No blocking use here.
 */
public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
