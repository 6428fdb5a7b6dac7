package com.sysalix.voidscythe.item;

import net.minecraft.world.item.Item;

/** Modulo Yuji: its Black Flashes hit harder and come more often as the wielder's combo grows. */
public class ModuloYujiItem extends Item {
    /**
     * The combo scaling lives in ComboSystem; this class adds no behaviour.
     */
    public ModuloYujiItem() {
        super(new Item.Properties().m_41487_(1));
    }
}
