// Stand-in for Minecraft's Inventory: 36 main slots, 4 armour slots and the offhand, with the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    public ItemStack m_8020_(int slot) {
        if (slot < f_35974_.size()) {
            return f_35974_.get(slot);
        }
        slot -= f_35974_.size();
        if (slot < f_35975_.size()) {
            return f_35975_.get(slot);
        }
        // Vanilla returns the empty stack for an index past the offhand; this stub passes it to
        // the offhand list's get.
        return f_35976_.get(slot - f_35975_.size());
    }

    public void m_6836_(int slot, ItemStack stack) {
        if (slot < f_35974_.size()) {
            f_35974_.set(slot, stack);
        } else if (slot - f_35974_.size() < f_35975_.size()) {
            f_35975_.set(slot - f_35974_.size(), stack);
        } else {
            f_35976_.set(slot - f_35974_.size() - f_35975_.size(), stack);
        }
    }

    public ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    public int m_36050_() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the stack into the first slot that can take it; false when the inventory is full. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Vanilla first tries the selected slot, then the offhand; this stub scans only main slots
        // from 0.
        for (ItemStack held : f_35974_) {
            if (!held.m_41619_() && held.m_41613_() < held.m_41741_() && ItemStack.m_41728_(held, withCount(stack, held.m_41613_()))) {
                int moved = Math.min(stack.m_41613_(), held.m_41741_() - held.m_41613_());
                held.m_41769_(moved);
                stack.m_41774_(moved);
                if (stack.m_41619_()) {
                    return true;
                }
            }
        }
        int free = m_36050_();
        if (free < 0) {
            return false;
        }
        f_35974_.set(free, stack.m_41777_());
        stack.m_41764_(0);
        return true;
    }

    /**
     * clearOrCountMatchingItems: removes up to max matching items from every compartment and the given crafting grid
     * (max 0 only counts them); returns how many matched.
     */
    public int m_36022_(java.util.function.Predicate<ItemStack> predicate, int max, net.minecraft.world.Container craft) {
        int found = 0;
        for (net.minecraft.world.Container container : java.util.List.of(this, craft)) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack stack = container.m_8020_(slot);
                if (stack.m_41619_() || !predicate.test(stack)) {
                    continue;
                }
                // Vanilla treats negative max as no limit and also clears the menu's carried
                // stack; this stub does neither.
                int take = max == 0 ? stack.m_41613_() : Math.min(stack.m_41613_(), max - found);
                found += take;
                if (max != 0) {
                    stack.m_41774_(take);
                    if (stack.m_41619_()) {
                        container.m_6836_(slot, ItemStack.f_41583_);
                    }
                }
                if (max != 0 && found >= max) {
                    return found;
                }
            }
        }
        return found;
    }

    private static ItemStack withCount(ItemStack stack, int count) {
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    /** Ticks every stack (inventoryTick) and every worn armour piece (Forge's onArmorTick), as the player tick does. */
    public void m_36068_() {
        for (NonNullList<ItemStack> list : java.util.List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_()) {
                    // Vanilla passes selected == i in every compartment, not only the main one.
                    stack.m_41720_().m_6883_(stack, f_35978_.m_9236_(), f_35978_, i, list == f_35974_ && i == f_35977_);
                }
            }
        }
        for (ItemStack armor : f_35975_) {
            if (!armor.m_41619_()) {
                armor.m_41720_().onArmorTick(armor, f_35978_.m_9236_(), f_35978_);
            }
        }
    }

    public void m_6211_() {
        f_35974_.replaceAll(stack -> ItemStack.f_41583_);
        f_35975_.replaceAll(stack -> ItemStack.f_41583_);
        f_35976_.replaceAll(stack -> ItemStack.f_41583_);
    }

    /** setChanged: the stand-in keeps no copy to resync. */
    public void m_6596_() {
    }
}
