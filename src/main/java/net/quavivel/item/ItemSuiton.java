package net.quavivel.item;

import net.minecraft.world.item.Item;

/** Water release: the nature item a water affinity gives; holding it lets the hydrification keys work. */
public final class ItemSuiton {
    private ItemSuiton() {
    }

    /**
     * Built with no jutsu list, unlike the Rasengan and Chidori items.
     */
    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem(Item.Properties properties) {
            super(properties);
        }
    }
}
