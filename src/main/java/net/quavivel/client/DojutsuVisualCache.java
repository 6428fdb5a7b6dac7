/*
 * Holds, per entity id, the left and right eye stacks and the active eye each player last showed;
 * put stores or drops a snapshot, and get never returns null.
 */
package net.quavivel.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory;

/** Client copy of the eyes each player shows, by entity id, as DojutsuVisualSyncMessage last reported them. */
public final class DojutsuVisualCache {
    private static final Map<Integer, Snapshot> SNAPSHOTS = new HashMap<>();

    public static void put(int entityId, Snapshot snapshot) {
        // An all-empty snapshot is removed rather than stored, and get answers EMPTY for it
        // anyway.
        if (snapshot.isEmpty()) {
            SNAPSHOTS.remove(entityId);
        } else {
            SNAPSHOTS.put(entityId, snapshot);
        }
    }

    public static Snapshot get(Entity entity) {
        Snapshot snapshot = entity == null ? null : SNAPSHOTS.get(entity.m_19879_());
        return snapshot != null ? snapshot : Snapshot.EMPTY;
    }

    public record Snapshot(ItemStack left, ItemStack right, DojutsuSlotInventory.Eye active) {
        public static final Snapshot EMPTY = new Snapshot(ItemStack.f_41583_, ItemStack.f_41583_, DojutsuSlotInventory.Eye.RIGHT);

        public boolean isEmpty() {
            return left.m_41619_() && right.m_41619_();
        }

        public ItemStack eye(DojutsuSlotInventory.Eye eye) {
            // Any eye other than LEFT, null included, reads the right stack.
            return eye == DojutsuSlotInventory.Eye.LEFT ? left : right;
        }
    }

    private DojutsuVisualCache() {
    }
}
