// Stand-in for Minecraft's TridentItem: the item class of a trident (combat code tells weapons apart by class).
package net.minecraft.world.item;

/**
 * Cannot be thrown here.
 */
public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
