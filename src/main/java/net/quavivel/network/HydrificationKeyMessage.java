package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.ItemSuiton;

/**
 * Client to server: hydrification key 1 or 2 is held or let go. It only counts while the player holds the water
 * release item; the held state is kept on the player as "quavivel:hydrification_key1/2".
 */
public class HydrificationKeyMessage {
    private final int key;
    private final boolean down;

    public HydrificationKeyMessage(int key, boolean down) {
        this.key = key;
        this.down = down;
    }

    public HydrificationKeyMessage(FriendlyByteBuf buf) {
        this.key = buf.readInt();
        this.down = buf.readBoolean();
    }

    public static void toBytes(HydrificationKeyMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.key);
        buf.writeBoolean(msg.down);
    }

    public static String heldKey(int key) {
        return "quavivel:hydrification_key" + key;
    }

    public static void handle(HydrificationKeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player == null || msg.key < 1 || msg.key > 2) {
                return;
            }
            boolean holdsSuiton = player.m_21120_(InteractionHand.MAIN_HAND).m_41720_() instanceof ItemSuiton.RangedItem
                    || player.m_21120_(InteractionHand.OFF_HAND).m_41720_() instanceof ItemSuiton.RangedItem;
            player.getPersistentData().m_128379_(heldKey(msg.key), msg.down && holdsSuiton);
        });
        ctx.get().setPacketHandled(true);
    }
}
