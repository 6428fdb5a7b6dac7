package net.quavivel.item;

import net.minecraft.world.item.Item;

/** The Mangekyo Sharingan: a Sharingan in every respect (blinding, owner lock, dodge), and the eye the Susanoo answers to. */
public final class ItemMangekyoSharingan {
    private ItemMangekyoSharingan() {
    }

    /**
     * It adds nothing of its own, so every check against ItemSharingan.Base also matches this eye.
     */
    public static class Base extends ItemSharingan.Base {
        public Base(Item.Properties properties) {
            super(properties);
        }
    }
}
