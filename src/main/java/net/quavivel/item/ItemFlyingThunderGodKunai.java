/*
 * Keeps a per-stack list of saved positions in the item's tag, newest first, along with a selected
 * index into that list. A normal server-side use prepends the player's position, trims the list to
 * six and selects the newest entry, while a sneaking use teleports the player to the selected
 * entry. CycleMarkMessage is sent from the client and moves the selection on the server within the
 * first limit entries. The use and the message therefore share the two tag keys.
 */
package net.quavivel.item;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/**
 * The Flying Thunder God kunai: using it plants a teleport mark where the player stands (the newest six are kept);
 * using it while sneaking teleports the player to the selected mark, and the F key cycles the selection.
 */
public class ItemFlyingThunderGodKunai extends Item {
    public static final String MARKS_KEY = "HiraishinMarks";
    public static final String SELECTED_KEY = "HiraishinSelected";
    public static final int MAX_MARKS = 6;

    public ItemFlyingThunderGodKunai(Item.Properties properties) {
        // The stack size is one because the marks live in each stack's own tag.
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // This call creates the tag when it is absent, so the later unchecked tag reads cannot see
        // null. A missing list comes back empty and detached from the tag, which is why it is
        // written back below.
        ListTag marks = stack.m_41784_().m_128437_(MARKS_KEY, Tag.f_178203_);
        if (player.m_6144_()) {
            if (marks.isEmpty()) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // The stored index is capped at the last mark; for example, selection 4 with 3 marks
            // teleports to index 2.
            CompoundTag mark = marks.m_128728_(Math.min(stack.m_41783_().m_128451_(SELECTED_KEY), marks.size() - 1));
            player.m_6021_(mark.m_128459_("X"), mark.m_128459_("Y"), mark.m_128459_("Z"));
            return InteractionResultHolder.m_19090_(stack);
        }
        CompoundTag mark = new CompoundTag();
        mark.m_128347_("X", player.m_20185_());
        mark.m_128347_("Y", player.m_20186_());
        mark.m_128347_("Z", player.m_20189_());
        // Index 0 always holds the newest mark, and trimming from the end drops the oldest. For
        // example, a seventh mark pushes out the one now at index 6.
        marks.add(0, mark);
        while (marks.size() > MAX_MARKS) {
            marks.remove(marks.size() - 1);
        }
        stack.m_41783_().m_128365_(MARKS_KEY, marks);
        stack.m_41783_().m_128405_(SELECTED_KEY, 0);
        return InteractionResultHolder.m_19090_(stack);
    }

    /** Client to server: select the next of the kunai's marks, among the newest {@code limit}. */
    public static class CycleMarkMessage {
        private final int limit;

        public CycleMarkMessage(int limit) {
            this.limit = limit;
        }

        public CycleMarkMessage(FriendlyByteBuf buf) {
            this.limit = buf.readInt();
        }

        public static void toBytes(CycleMarkMessage message, FriendlyByteBuf buf) {
            buf.writeInt(message.limit);
        }

        public static void handle(CycleMarkMessage message, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    cycle(player, message.limit);
                }
            });
            ctx.get().setPacketHandled(true);
        }

        private static void cycle(ServerPlayer player, int limit) {
            ItemStack stack = player.m_21205_().m_41720_() instanceof ItemFlyingThunderGodKunai ? player.m_21205_() : player.m_21206_();
            if (!(stack.m_41720_() instanceof ItemFlyingThunderGodKunai) || !stack.m_41782_()) {
                return;
            }
            // A limit under 1 counts as 1, and the count never exceeds the number of stored marks.
            // With limit 3 and 5 marks the selection cycles over 3 of them; with no marks the
            // count is 0 and nothing changes.
            int count = Math.min(Math.max(1, limit), stack.m_41783_().m_128437_(MARKS_KEY, Tag.f_178203_).size());
            if (count == 0) {
                return;
            }
            // The selection wraps around, so 2 of 3 becomes 0, and the message shows it one-based.
            int selected = (stack.m_41783_().m_128451_(SELECTED_KEY) + 1) % count;
            stack.m_41783_().m_128405_(SELECTED_KEY, selected);
            player.m_5661_(Component.m_237110_("chattext.quavivel.hiraishin.mark_selected", selected + 1, count), true);
        }
    }
}
