package net.quavivel.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory;

/**
 * The dojutsu wheel (hold Tab): the "normal eye" entry plus every stored dojutsu, eight per page. Clicking the centre
 * turns the page; the input handlers read the hovered entry and show feedback text on the wheel.
 */
public final class DojutsuWheelState {
    public static final int PAGE_SIZE = 8;

    public record Entry(Component name, boolean normalEye, int storageSlot) {
    }

    private static boolean open;
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static int page;
    private static int hovered = -1;
    private static Component feedback;

    private DojutsuWheelState() {
    }

    public static boolean isOpen() {
        return open;
    }

    /** The wheel needs a player with at least one stored dojutsu. */
    public static boolean canOpen(Minecraft mc) {
        return mc.f_91074_ != null && DojutsuSlotInventory.findFirst(mc.f_91074_, stack -> !stack.m_41619_()) >= 0;
    }

    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        ENTRIES.clear();
        // Entry 0 is always the normal eye, so it sits on page 0 at 12 o'clock, even with no
        // player.
        ENTRIES.add(new Entry(Component.m_237115_("chattext.quavivel.dojutsu_slot.normal_eye"), true, DojutsuSlotInventory.NO_SLOT));
        if (mc.f_91074_ != null) {
            // Empty slots are skipped and storageSlot keeps the real slot index, so entry
            // positions and slot numbers differ.
            for (int slot = 0; slot < DojutsuSlotInventory.SLOT_COUNT; slot++) {
                ItemStack stack = DojutsuSlotInventory.getStack(mc.f_91074_, slot);
                if (!stack.m_41619_()) {
                    ENTRIES.add(new Entry(stack.m_41786_(), false, slot));
                }
            }
        }
        page = 0;
        hovered = -1;
        feedback = null;
        open = true;
    }

    public static void close() {
        // Entries, page and feedback are kept until the next open() rebuilds them.
        open = false;
        hovered = -1;
    }

    public static List<Entry> pageEntries() {
        // from is clamped, so a page past the end gives an empty list instead of an exception.
        // Example: with 11 entries, page 1 holds entries 8 to 10.
        int from = Math.min(ENTRIES.size(), page * PAGE_SIZE);
        // copyOf returns an unmodifiable copy, so callers cannot change ENTRIES and a later open()
        // leaves the returned list unchanged.
        return List.copyOf(ENTRIES.subList(from, Math.min(ENTRIES.size(), from + PAGE_SIZE)));
    }

    public static int pageCount() {
        // This rounds up: 11 entries give (11 + 7) / 8 = 2 pages.
        return Math.max(1, (ENTRIES.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** A click in the centre turns to the next page (when there is more than one) and is consumed. */
    public static boolean handlePageClick(Minecraft mc) {
        if (!open || pageCount() < 2 || !RadialMenu.inCentre(mc)) {
            return false;
        }
        // Turning past the last page wraps back to the first.
        page = (page + 1) % pageCount();
        // The hovered index is reset so an index from the old page cannot pick an entry on the new
        // one.
        hovered = -1;
        return true;
    }

    public static int computeHovered(Minecraft mc) {
        hovered = open ? RadialMenu.sector(mc, pageEntries().size()) : -1;
        return hovered;
    }

    public static int getHovered() {
        return hovered;
    }

    public static int getPage() {
        return page;
    }

    public static Entry getHoveredEntry() {
        List<Entry> entries = pageEntries();
        // Returns null in the dead zone or when hovered lies outside this page's range.
        return hovered >= 0 && hovered < entries.size() ? entries.get(hovered) : null;
    }

    public static ItemStack stackForSlot(Minecraft mc, int slot) {
        return mc.f_91074_ == null ? ItemStack.f_41583_ : DojutsuSlotInventory.getStack(mc.f_91074_, slot);
    }

    public static void setFeedback(Component text) {
        feedback = text;
    }

    public static Component getFeedback() {
        return feedback;
    }
}
