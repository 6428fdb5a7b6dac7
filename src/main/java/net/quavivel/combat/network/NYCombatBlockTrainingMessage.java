/*
 * Sends a block position from the client, asking the server to run block training there. The
 * server hands the position and the sending player to the combat manager.
 */
package net.quavivel.combat.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/**
 * A training request the client makes at a block position; the server handles it.
 */
public class NYCombatBlockTrainingMessage {

    private final BlockPos pos;

    public NYCombatBlockTrainingMessage(BlockPos pos) {
        // A null position is replaced with BlockPos.f_121853_, so toBytes is never given null.
        this.pos = pos == null ? BlockPos.f_121853_ : pos;
    }

    public NYCombatBlockTrainingMessage(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
    }

    public static void toBytes(NYCombatBlockTrainingMessage message, FriendlyByteBuf buf) {
        buf.m_130064_(message.pos);
    }

    public static void handle(
        NYCombatBlockTrainingMessage message,
        java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx
    ) {
        ctx.get().enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = ctx.get().getSender();
            // getSender is null unless the packet came from a player's connection, and then there
            // is no one to train.
            if (player == null) {
                return;
            }
            net.quavivel.combat.core.NYCombatManager.handleBlockTraining(player, message.pos);
        });
        ctx.get().setPacketHandled(true);
    }
}
