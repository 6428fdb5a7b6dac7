/*
 * Decodes an action and a jutsu index. On the server thread it finds the hand holding a jutsu item
 * through JutsuKeyMessage.jutsuHand and applies the action to that stack; it does nothing when
 * there is no sender or neither hand holds one. The C and F bindings live in the stack's tag under
 * the two key constants: the ASSIGN actions write them and the QUICK actions read them back.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.ItemJutsu;

/**
 * Client to server, from the jutsu wheel of the jutsu item in hand: pick the current jutsu, bind a jutsu to the C or
 * F key (kept on the stack), or cast the jutsu bound to C or F at once.
 */
public class JutsuWheelMessage {
    /**
     * Tag names shared by ASSIGN_C with QUICK_C and by ASSIGN_F with QUICK_F; renaming one orphans
     * bindings already stored on stacks.
     */
    public static final String SLOT_C_KEY = "JutsuSlotC";
    public static final String SLOT_F_KEY = "JutsuSlotF";

    public enum Action {
        SELECT, ASSIGN_C, ASSIGN_F, QUICK_C, QUICK_F
    }

    private final Action action;
    /**
     * The jutsu index used by SELECT and ASSIGN; the QUICK actions ignore it and read the stored
     * binding instead.
     */
    private final int index;

    public JutsuWheelMessage(Action action, int index) {
        this.action = action;
        this.index = index;
    }

    public JutsuWheelMessage(FriendlyByteBuf buf) {
        // The action is decoded by enum class, so both ends must list the same constants in the
        // same order to read the same action.
        this.action = buf.m_130066_(Action.class);
        this.index = buf.readInt();
    }

    public static void toBytes(JutsuWheelMessage msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.writeInt(msg.index);
    }

    public static void handle(JutsuWheelMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            InteractionHand hand = JutsuKeyMessage.jutsuHand(player);
            if (hand != null) {
                apply(msg, player, hand);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static void apply(JutsuWheelMessage msg, ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        ItemJutsu.Base item = (ItemJutsu.Base) stack.m_41720_();
        switch (msg.action) {
            case SELECT -> item.setCurrentJutsu(stack, msg.index);
            case ASSIGN_C, ASSIGN_F -> {
                if (item.getJutsu(msg.index) != null) {
                    // A binding is stored only when the item has a jutsu at that index; otherwise
                    // any earlier binding stays.
                    stack.m_41784_().m_128405_(msg.action == Action.ASSIGN_C ? SLOT_C_KEY : SLOT_F_KEY, msg.index);
                }
            }
            case QUICK_C, QUICK_F -> {
                String key = msg.action == Action.QUICK_C ? SLOT_C_KEY : SLOT_F_KEY;
                // Casts only when the stack has a tag with the key and setCurrentJutsu accepts the
                // stored index; the bound jutsu also stays current after the cast.
                if (stack.m_41782_() && stack.m_41783_().m_128441_(key) && item.setCurrentJutsu(stack, stack.m_41783_().m_128451_(key))) {
                    item.m_7203_(player.m_9236_(), player, hand);
                }
            }
        }
    }
}
