/*
 * Keeps a bleeding flag under BLEEDING_KEY on the stack's tag. The armor tick sets it and the
 * dojutsu passive tick removes it, each only after the parent tick runs and only when
 * level.m_5776_() is false.
 */
package net.quavivel.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Ketsuryugan: its eyes bleed while it is the active eye and stop when it is only worn. */
public final class ItemKetsuryugan {
    public static final String BLEEDING_KEY = "eyes_bleeding";

    private ItemKetsuryugan() {
    }

    public static boolean isEyesBleeding(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof Base && stack.m_41782_() && stack.m_41783_().m_128471_(BLEEDING_KEY);
    }

    public static class Base extends ItemDojutsu.Base {
        public Base(Item.Properties properties) {
            super(properties);
        }

        @Override
        public void onArmorTick(ItemStack stack, Level level, Player player) {
            super.onArmorTick(stack, level, player);
            // The isEyesBleeding check means the flag is written only when it is not already set.
            if (!level.m_5776_() && !isEyesBleeding(stack)) {
                stack.m_41784_().m_128379_(BLEEDING_KEY, true);
            }
        }

        @Override
        public void onDojutsuPassiveTick(ItemStack stack, Level level, Player player) {
            super.onDojutsuPassiveTick(stack, level, player);
            // isEyesBleeding being true means the stack has a tag, so m_41783_() is called only
            // when one exists.
            if (!level.m_5776_() && isEyesBleeding(stack)) {
                stack.m_41783_().m_128473_(BLEEDING_KEY);
            }
        }
    }
}
