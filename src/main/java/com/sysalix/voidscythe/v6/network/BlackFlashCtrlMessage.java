package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.item.BlackFlashSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: ctrl went down or up; while it is held the sender's next hit may be a forced Black Flash. */
public class BlackFlashCtrlMessage {
    private final boolean down;

    public BlackFlashCtrlMessage(boolean down) {
        this.down = down;
    }

    public BlackFlashCtrlMessage(FriendlyByteBuf buf) {
        this(buf.readBoolean());
    }

    public static void toBytes(BlackFlashCtrlMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.down);
    }

    public static void handle(BlackFlashCtrlMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // The state change runs on the server thread. A packet with no sending player is dropped.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                BlackFlashSystem.setCtrlDown(player, msg.down);
            }
        });
        // The packet is marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
