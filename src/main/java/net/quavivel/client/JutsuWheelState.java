package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemJutsu;

/** The jutsu wheel (R with a jutsu item in hand): one sector per jutsu of the item in the chosen hand. */
public final class JutsuWheelState {
    private static boolean open;
    private static InteractionHand hand = InteractionHand.MAIN_HAND;
    private static int hovered = -1;
    private static Component feedback;

    private JutsuWheelState() {
    }

    public static boolean isOpen() {
        return open;
    }

    public static void open(InteractionHand wheelHand) {
        // The hand is fixed at open, but heldStack rereads that hand on every call, so swapping
        // the item changes the wheel.
        hand = wheelHand;
        hovered = -1;
        feedback = null;
        open = true;
    }

    public static void close() {
        // Feedback is kept until the next open clears it.
        open = false;
        hovered = -1;
    }

    /** The stack that owns the wheel, empty when there is no player. */
    public static ItemStack heldStack(Minecraft mc) {
        return mc.f_91074_ == null ? ItemStack.f_41583_ : mc.f_91074_.m_21120_(hand);
    }

    /** Number of jutsus on the held item. */
    public static int jutsuCount(Minecraft mc) {
        if (!(heldStack(mc).m_41720_() instanceof ItemJutsu.Base jutsu)) {
            return 0;
        }
        int count = 0;
        // Counting stops at the first null, so jutsus must sit at contiguous indices from 0; a gap
        // hides everything after it.
        while (jutsu.getJutsu(count) != null) {
            count++;
        }
        return count;
    }

    public static int computeHovered(Minecraft mc) {
        // Zero jutsus, or a hand holding something other than a jutsu item, gives -1.
        hovered = open ? RadialMenu.sector(mc, jutsuCount(mc)) : -1;
        return hovered;
    }

    public static int getHovered() {
        return hovered;
    }

    public static void setFeedback(Component text) {
        feedback = text;
    }

    public static Component getFeedback() {
        return feedback;
    }
}
