package net.quavivel.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The Rinnegan; a Rinnegan stack tagged "rinnesharingan" is the Rinne Sharingan. */
public final class ItemRinnegan {
    public static final String RINNESHARINGAN_KEY = "rinnesharingan";

    private ItemRinnegan() {
    }

    /** Whether the stack is a Rinnegan, the eye the Rinnegan powers need. */
    public static boolean isRinneganPowerStack(ItemStack stack) {
        // Null stacks and m_41619_ stacks never count, whatever item they hold.
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof Base;
    }

    public static boolean isRinnesharinganActivated(ItemStack stack) {
        // The flag counts only on a Rinnegan stack; the same key on any other item is ignored.
        return isRinneganPowerStack(stack) && stack.m_41782_() && stack.m_41783_().m_128471_(RINNESHARINGAN_KEY);
    }

    public static class Base extends ItemDojutsu.Base {
        public Base(Item.Properties properties) {
            super(properties);
        }
    }
}
