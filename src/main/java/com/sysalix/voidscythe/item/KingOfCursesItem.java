package com.sysalix.voidscythe.item;

import net.minecraft.world.item.Item;

/** Sukuna's weapon, the King of Curses: a legendary weapon that lets its wielder land Black Flashes. */
public class KingOfCursesItem extends Item {
    /**
     * This class adds no behaviour; the item type alone identifies the weapon.
     */
    public KingOfCursesItem() {
        super(new Item.Properties().m_41487_(1));
    }
}
