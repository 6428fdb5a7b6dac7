/*
 * Carries one pouch position from client to server. The handler marks the packet handled at once
 * and defers the swap to the server thread through enqueueWork. The swap walks the main inventory
 * list, counts only jutsu stacks outside the selected slot, and exchanges the matching stack with
 * the selected slot.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.ItemJutsu;

/**
 * Client to server, from the jutsu pouch: the pouch lists the jutsu items carried outside the selected hotbar slot,
 * in inventory order; the chosen one swaps places with what is in the main hand.
 */
public class JutsuPouchSwapMessage {
    /**
     * A zero-based position among the listed jutsu stacks; a negative or too-large value matches
     * no slot, so nothing moves.
     */
    private final int selection;

    public JutsuPouchSwapMessage(int selection) {
        this.selection = selection;
    }

    public JutsuPouchSwapMessage(FriendlyByteBuf buf) {
        this.selection = buf.readInt();
    }

    public static void toBytes(JutsuPouchSwapMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.selection);
    }

    public static void handle(JutsuPouchSwapMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player != null) {
                swap(player, msg.selection);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static void swap(ServerPlayer player, int selection) {
        Inventory inventory = player.m_150109_();
        int seen = 0;
        for (int slot = 0; slot < inventory.f_35974_.size(); slot++) {
            if (slot == inventory.f_35977_ || !(inventory.f_35974_.get(slot).m_41720_() instanceof ItemJutsu.Base)) {
                continue;
            }
            // seen advances for every listed slot, matching or not. For example, with jutsu items
            // in slots 2, 5 and 9 and slot 5 selected, selection 0 picks slot 2 and selection 1
            // picks slot 9.
            if (seen++ == selection) {
                ItemStack chosen = inventory.f_35974_.get(slot);
                inventory.f_35974_.set(slot, inventory.f_35974_.get(inventory.f_35977_));
                inventory.f_35974_.set(inventory.f_35977_, chosen);
                // Flags the inventory as changed after both writes are done.
                inventory.m_6596_();
                return;
            }
        }
    }
}
