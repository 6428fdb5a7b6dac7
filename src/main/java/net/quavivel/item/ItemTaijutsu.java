package net.quavivel.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Taijutsu: the item a taijutsu fighter carries (the eight gates train on it), and the Byakugan check of the Hyuga style. */
public final class ItemTaijutsu {
    private ItemTaijutsu() {
    }

    /** The first taijutsu item in the player's inventory, or EMPTY. */
    public static ItemStack findTaijutsuStack(Player player) {
        // Slots are scanned in index order, so the taijutsu item in the lowest slot is the one
        // found.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof RangedItem) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    /** A seeing Byakugan is worn on the head or is the active eye of the enabled dojutsu slots. */
    public static boolean hasActiveByakugan(ServerPlayer player) {
        // Unlike the Sharingan lookup, a head Byakugan counts without any blindness check and
        // without the slots being enabled.
        if (player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof ItemByakugan.Base) {
            return true;
        }
        // The active slot eye counts only while the slots are enabled.
        return DojutsuSlotInventory.isEnabled(player)
                && DojutsuSlotInventory.getActiveDojutsu(player).m_41720_() instanceof ItemByakugan.Base;
    }

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem(Item.Properties properties) {
            super(properties);
        }
    }
}
