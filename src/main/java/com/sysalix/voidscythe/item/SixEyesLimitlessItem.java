package com.sysalix.voidscythe.item;

import net.minecraft.world.item.Item;

/** Gojo's Six Eyes: a legendary weapon that lets its wielder land Black Flashes. */
public class SixEyesLimitlessItem extends Item {
    /**
     * This class adds no behaviour; the item type alone identifies the weapon.
     */
    public SixEyesLimitlessItem() {
        super(new Item.Properties().m_41487_(1));
    }
}
