package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.system.DojutsuSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: dojutsu key {@code key} (0-3: Z, G, H, J) is pressed or released. */
public class DojutsuActionMessage {
    private final int key;
    private final boolean pressed;

    public DojutsuActionMessage(int key, boolean pressed) {
        this.key = key;
        this.pressed = pressed;
    }

    public DojutsuActionMessage(FriendlyByteBuf buf) {
        this(buf.readByte(), buf.readBoolean());
    }

    public static void toBytes(DojutsuActionMessage msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.key);
        buf.writeBoolean(msg.pressed);
    }

    public static void handle(DojutsuActionMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                DojutsuSystem.handleKey(player, msg.key, msg.pressed);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
