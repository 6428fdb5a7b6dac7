/*
 * Sends a dojutsu storage slot index and three calibration floats from client to server. The
 * handler writes them as a compound (OffsetX, OffsetY, Scale) under ItemDojutsu.CALIBRATION_KEY on
 * that slot's stack, stores the stack back and syncs the slots to the sender. The byte layout is
 * one int and then three floats, in the same order in toBytes and in the buffer constructor.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;

/**
 * Client to server: the eye calibration screen's values for the dojutsu in one storage slot. They are stored on that
 * stack (read back by ItemDojutsu.getEyeCalibration) and the slots are synced, so the eye layers draw it there.
 */
public class DojutsuEyeCalibrationMessage {
    private final int slot;
    private final float offsetX;
    private final float offsetY;
    private final float scale;

    public DojutsuEyeCalibrationMessage(int slot, float offsetX, float offsetY, float scale) {
        this.slot = slot;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
    }

    public DojutsuEyeCalibrationMessage(FriendlyByteBuf buf) {
        this(buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void toBytes(DojutsuEyeCalibrationMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.slot);
        buf.writeFloat(msg.offsetX);
        buf.writeFloat(msg.offsetY);
        buf.writeFloat(msg.scale);
    }

    public static void handle(DojutsuEyeCalibrationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the edit on the main server thread rather than the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A missing sender or an empty slot leaves an empty stack, so nothing is written or
            // synced. Each float is stored exactly as received.
            ItemStack stack = player == null ? ItemStack.f_41583_ : DojutsuSlotInventory.getStack(player, msg.slot);
            if (!stack.m_41619_()) {
                CompoundTag calibration = new CompoundTag();
                calibration.m_128350_("OffsetX", msg.offsetX);
                calibration.m_128350_("OffsetY", msg.offsetY);
                calibration.m_128350_("Scale", msg.scale);
                // A new compound replaces any earlier calibration as a whole, so no old key
                // survives.
                stack.m_41784_().m_128365_(ItemDojutsu.CALIBRATION_KEY, calibration);
                // The edited stack is put back into the slot before syncToClient sends the slot
                // data to the client.
                DojutsuSlotInventory.setStack(player, msg.slot, stack);
                DojutsuSlotInventory.syncToClient(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
