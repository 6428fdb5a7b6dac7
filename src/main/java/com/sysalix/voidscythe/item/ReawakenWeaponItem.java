package com.sysalix.voidscythe.item;

import net.minecraft.world.item.Item;

/** A reawakened legendary blade; its style names which weapon it is. */
public class ReawakenWeaponItem extends Item {
    /**
     * Fixed at construction; it is read to tell the reawakened blades apart.
     */
    public final Style style;

    public ReawakenWeaponItem(Style style) {
        super(new Item.Properties().m_41487_(1));
        this.style = style;
    }

    public enum Style {
        DANGAI_TENSA_ZANGETSU
    }
}
