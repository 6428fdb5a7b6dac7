/*
 * Sends one entity's mask number and worn flag as int, int, boolean. On the client, the matching
 * entity's persistent data is updated under HollowficationSystem's MASK_TAG and ACTIVE_TAG. The
 * reads and writes must keep the same field order.
 */
package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.system.HollowficationSystem;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a player's hollow mask and whether it is worn. The client stores both in that player entity's
 * persistent data, where the mask layer reads them.
 */
public class HollowMaskSyncMessage {
    private final int entityId;
    private final int mask;
    private final boolean active;

    public HollowMaskSyncMessage(int entityId, int mask, boolean active) {
        this.entityId = entityId;
        this.mask = mask;
        this.active = active;
    }

    public HollowMaskSyncMessage(FriendlyByteBuf buf) {
        this(buf.readInt(), buf.readInt(), buf.readBoolean());
    }

    public static void toBytes(HollowMaskSyncMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.mask);
        buf.writeBoolean(msg.active);
    }

    public static void handle(HollowMaskSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // The handler only delegates, so client-only classes are referenced inside ClientSide and
        // are not needed until a sync is actually applied.
        ctx.get().enqueueWork(() -> ClientSide.apply(msg));
        ctx.get().setPacketHandled(true);
    }

    /** Only loaded when a sync reaches a client. */
    private static final class ClientSide {
        static void apply(HollowMaskSyncMessage msg) {
            Minecraft minecraft = Minecraft.m_91087_();
            // If no client level is loaded, or the id names no entity in it, the sync is dropped
            // without any effect.
            Entity entity = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(msg.entityId);
            if (entity == null) {
                return;
            }
            CompoundTag data = entity.getPersistentData();
            // A negative mask means no mask, so the tag is removed rather than stored; for
            // example, -1 clears it while 0 is kept. The active flag is written in both cases.
            if (msg.mask >= 0) {
                data.m_128405_(HollowficationSystem.MASK_TAG, msg.mask);
            } else {
                data.m_128473_(HollowficationSystem.MASK_TAG);
            }
            data.m_128379_(HollowficationSystem.ACTIVE_TAG, msg.active);
        }
    }
}
