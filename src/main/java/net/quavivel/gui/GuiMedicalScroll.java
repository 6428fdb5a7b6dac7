package net.quavivel.gui;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** The medical scroll's screen data. */
public final class GuiMedicalScroll {
    /** The medical scroll's menu: it holds no slots, and stays open while its player lives. */
    public static class Menu extends AbstractContainerMenu {
        /**
         * The shape of a menu opened over the network. The extra data and the inventory are not
         * read.
         */
        public Menu(int containerId, Inventory inventory, FriendlyByteBuf data) {
            super(V6NydoRegistries.MEDICAL_SCROLL_MENU.get(), containerId);
        }

        @Override
        public boolean m_6875_(Player player) {
            return player.m_6084_();
        }

        @Override
        public ItemStack m_7648_(Player player, int slot) {
            // There are no slots, so shift-click moves nothing; the empty stack ends the transfer.
            return ItemStack.f_41583_;
        }
    }

    private GuiMedicalScroll() {
    }
}
