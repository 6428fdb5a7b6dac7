package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.ItemJutsu;

/** Client to server, for the jutsu item in hand: {@code cast} fires its current jutsu, otherwise the next usable jutsu becomes current. */
public class JutsuKeyMessage {
    private final boolean cast;

    public JutsuKeyMessage(boolean cast) {
        this.cast = cast;
    }

    public JutsuKeyMessage(FriendlyByteBuf buf) {
        this.cast = buf.readBoolean();
    }

    public static void toBytes(JutsuKeyMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.cast);
    }

    public static void handle(JutsuKeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // Read on the network thread and captured. A null sender makes jutsuHand return null, so
        // the queued work does nothing.
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            InteractionHand hand = jutsuHand(player);
            if (hand == null) {
                return;
            }
            ItemStack stack = player.m_21120_(hand);
            // This cast holds because jutsuHand only returns a hand whose item is an
            // ItemJutsu.Base.
            ItemJutsu.Base item = (ItemJutsu.Base) stack.m_41720_();
            if (msg.cast) {
                item.m_7203_(player.m_9236_(), player, hand);
            } else {
                switchToNextUsable(item, stack, player);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /** The hand holding a jutsu item, main hand first; null when neither does. */
    static InteractionHand jutsuHand(ServerPlayer player) {
        if (player == null) {
            return null;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.m_21120_(hand).m_41720_() instanceof ItemJutsu.Base) {
                return hand;
            }
        }
        return null;
    }

    /** Goes round the item's jutsus after the current one and makes the first usable one current. */
    private static void switchToNextUsable(ItemJutsu.Base item, ItemStack stack, ServerPlayer player) {
        // Counts jutsus up to the first null, so indexes 0 to count - 1 are the ones cycled
        // through.
        int count = 0;
        while (item.getJutsu(count) != null) {
            count++;
        }
        ItemJutsu.JutsuEnum current = ItemJutsu.getCurrentJutsu(stack);
        // With no current jutsu the search starts after index 0, so index 0 itself is not tried.
        int start = current == null ? 0 : current.index;
        // Steps 1 to count - 1 visit every other index once and never the current one. With count
        // 4 and current 2, it tries 3, 0, 1. With one jutsu, no jutsu, or none usable, nothing
        // changes.
        for (int step = 1; step < count; step++) {
            int index = (start + step) % count;
            if (item.isJutsuUsable(stack, index, player)) {
                item.setCurrentJutsu(stack, index);
                return;
            }
        }
    }
}
