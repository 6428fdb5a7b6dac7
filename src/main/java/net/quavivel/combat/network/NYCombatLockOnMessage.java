/*
 * Sends a lock-on request from the client: a target id, a clear flag and a step direction. The
 * server forwards all three, with the sender, to the lock-on manager.
 */
package net.quavivel.combat.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A lock-on request sent by the client; the server handles it.
 */
public class NYCombatLockOnMessage {
    public final int targetId;
    public final boolean clear;
    public final int direction; // -1, 0 or +1

    public NYCombatLockOnMessage() {
        // The empty request is target -1, no clear and no step.
        this(-1, false, 0);
    }

    public NYCombatLockOnMessage(int targetId, boolean clear, int direction) {
        this.targetId = targetId;
        this.clear = clear;
        // Integer.compare reduces any direction to its sign, so 7 becomes 1 and -3 becomes -1, and
        // it fits the single byte that toBytes writes.
        this.direction = Integer.compare(direction, 0);
    }

    public NYCombatLockOnMessage(FriendlyByteBuf buf) {
        this.targetId = buf.m_130242_();
        this.clear = buf.readBoolean();
        // The byte is read back as a signed byte, so -1 survives the round trip.
        this.direction = buf.readByte();
    }

    public static void toBytes(NYCombatLockOnMessage message, FriendlyByteBuf buf) {
        buf.m_130130_(message.targetId);
        buf.writeBoolean(message.clear);
        buf.writeByte(message.direction);
    }

    public static void handle(NYCombatLockOnMessage message, java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                net.quavivel.combat.lockon.LockOnManager.request(player, message.targetId, message.clear, message.direction);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
