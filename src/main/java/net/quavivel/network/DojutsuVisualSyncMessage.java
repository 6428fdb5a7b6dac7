package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.DojutsuVisualCache;
import net.quavivel.item.DojutsuSlotInventory;

/** Server to watchers: the eyes one player shows (left, right, which is active), for the eye render layer. */
public class DojutsuVisualSyncMessage {
    private final int entityId;
    private final ItemStack left;
    private final ItemStack right;
    private final DojutsuSlotInventory.Eye active;

    public DojutsuVisualSyncMessage(int entityId, ItemStack left, ItemStack right, DojutsuSlotInventory.Eye active) {
        this.entityId = entityId;
        this.left = left;
        this.right = right;
        this.active = active;
    }

    public DojutsuVisualSyncMessage(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.left = buf.m_130267_();
        this.right = buf.m_130267_();
        this.active = buf.m_130066_(DojutsuSlotInventory.Eye.class);
    }

    public static void toBytes(DojutsuVisualSyncMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130055_(msg.left);
        buf.m_130055_(msg.right);
        buf.m_130068_(msg.active);
    }

    public static void handle(DojutsuVisualSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                DojutsuVisualCache.put(msg.entityId, new DojutsuVisualCache.Snapshot(msg.left, msg.right, msg.active))));
        ctx.get().setPacketHandled(true);
    }
}
