package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.quavivel.PlayerTracker;

/** Client side of quavivel's server-to-client messages; each runs on the client main thread. */
public final class ClientPacketHandlers {
    /** Client code reads battle XP and the unlock flag through PlayerTracker, so they go into the local player's data. */
    public static void handleBattleXpMessage(PlayerTracker.BattleXpMessage msg) {
        Player player = Minecraft.m_91087_().f_91074_;
        // A message that arrives before the local player exists is dropped, not queued.
        if (player == null) {
            return;
        }
        player.getPersistentData().m_128347_(PlayerTracker.BATTLEXP, msg.xp);
        player.getPersistentData().m_128379_(PlayerTracker.POWERS_UNLOCKED, msg.unlocked);
    }

    private ClientPacketHandlers() {
    }
}
