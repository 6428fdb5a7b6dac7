package net.quavivel.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The Byakugan; like the Rinnegan, a Byakugan stack tagged "rinnesharingan" carries the Rinne Sharingan mark. */
public final class ItemByakugan {
    private ItemByakugan() {
    }

    /**
     * Null-safe. Returns false for other items, for stacks without a tag, and when the flag is
     * absent. The key is ItemRinnegan's, so both eyes read the same flag.
     */
    public static boolean isRinnesharinganActivated(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof Base && stack.m_41782_()
                && stack.m_41783_().m_128471_(ItemRinnegan.RINNESHARINGAN_KEY);
    }

    public static class Base extends ItemDojutsu.Base {
        public Base(Item.Properties properties) {
            super(properties);
        }
    }
}
