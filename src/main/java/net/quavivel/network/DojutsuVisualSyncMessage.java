/*
 * Tells clients which eyes one entity shows: its entity id, left and right eye stacks, the active
 * Eye and a Byakugan flag, written and read in that order. On the client, the eyes and active eye
 * go into DojutsuVisualCache under the id. The flag goes onto the entity's persistent data as
 * byakugan_activated.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.DojutsuVisualCache;
import net.quavivel.item.DojutsuSlotInventory;

/**
 * Server to watchers: the eyes one player shows (left, right, which is active) and whether a Byakugan of theirs is
 * active, for the eye render layer.
 */
public class DojutsuVisualSyncMessage {
    /**
     * This is an id rather than an entity, so each receiving client looks it up in its own level.
     */
    private final int entityId;
    private final ItemStack left;
    private final ItemStack right;
    private final DojutsuSlotInventory.Eye active;
    private final boolean byakugan;

    public DojutsuVisualSyncMessage(int entityId, ItemStack left, ItemStack right, DojutsuSlotInventory.Eye active, boolean byakugan) {
        this.entityId = entityId;
        this.left = left;
        this.right = right;
        this.active = active;
        this.byakugan = byakugan;
    }

    public DojutsuVisualSyncMessage(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        // Reads must follow the toBytes order exactly, or every later field is decoded from the
        // wrong bytes.
        this.left = buf.m_130267_();
        this.right = buf.m_130267_();
        this.active = buf.m_130066_(DojutsuSlotInventory.Eye.class);
        this.byakugan = buf.readBoolean();
    }

    public static void toBytes(DojutsuVisualSyncMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130055_(msg.left);
        buf.m_130055_(msg.right);
        buf.m_130068_(msg.active);
        buf.writeBoolean(msg.byakugan);
    }

    public static void handle(DojutsuVisualSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // The cache entry is stored whether or not the entity is loaded on this client; only
            // the Byakugan flag needs the entity itself.
            DojutsuVisualCache.put(msg.entityId, new DojutsuVisualCache.Snapshot(msg.left, msg.right, msg.active));
            Level level = Minecraft.m_91087_().f_91073_;
            // With no client level, or an id not found in it, the flag is not written.
            Entity entity = level == null ? null : level.m_6815_(msg.entityId);
            if (entity != null) {
                entity.getPersistentData().m_128379_("byakugan_activated", msg.byakugan);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}
