/*
 * Carries the whole dojutsu slot compound from the server to one client. There it replaces the
 * local player's slot data through DojutsuSlotInventory.replaceData.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.DojutsuSlotInventory;

/** Server to owner: the whole dojutsu slot data, which replaces the client player's copy. */
public class DojutsuSlotSyncMessage {
    private final CompoundTag data;

    public DojutsuSlotSyncMessage(CompoundTag data) {
        this.data = data;
    }

    public DojutsuSlotSyncMessage(FriendlyByteBuf buf) {
        // The read must mirror toBytes: a single compound tag.
        this.data = buf.m_130260_();
    }

    public static void toBytes(DojutsuSlotSyncMessage msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.data);
    }

    public static void handle(DojutsuSlotSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the body only on the client side, so the Minecraft client class is
        // never touched on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Player player = Minecraft.m_91087_().f_91074_;
            // If there is no local player yet, the data is dropped, not kept for later.
            if (player != null) {
                DojutsuSlotInventory.replaceData(player, msg.data);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}
