/*
 * Carries a single target id from the server to its owning client, where it replaces the client
 * lock-on state.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.client.NYCombatClientState;

/** Server to owner: the current lock-on target id (-1 = none). */
public class NYCombatLockOnSyncMessage {
    private final int targetId;

    public NYCombatLockOnSyncMessage(int targetId) {
        this.targetId = targetId;
    }

    public NYCombatLockOnSyncMessage(FriendlyByteBuf buf) {
        // Reads the int written by toBytes; -1 arrives unchanged and means no target.
        this.targetId = buf.readInt();
    }

    public static void toBytes(NYCombatLockOnSyncMessage message, FriendlyByteBuf buf) {
        buf.writeInt(message.targetId);
    }

    public static void handle(NYCombatLockOnSyncMessage message, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued onto the main thread and runs only on the client dist, so the client
        // state class is never touched on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NYCombatClientState.applyLockOn(message.targetId)));
        ctx.get().setPacketHandled(true);
    }
}
