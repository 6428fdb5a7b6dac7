package com.sysalix.voidscythe.item;

import net.minecraft.server.level.ServerPlayer;

/** Whether a weapon wielded by the player may break blocks: only where the player may build (not in adventure mode). */
public final class WeaponBlockRules {
    private WeaponBlockRules() {
    }

    public static boolean canBreakBlocks(ServerPlayer player) {
        // Both conditions must hold; either one alone denies breaking.
        return player.m_150110_().f_35938_ && !player.m_5833_();
    }
}
