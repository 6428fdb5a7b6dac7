package com.sysalix.voidscythe.access;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Who may use the legendary items: server operators, at the permission level the operator commands ask for.
 */
public final class LegendaryAccess {
    /**
     * The permission level checked for every legendary use. Raising it shuts out lower operators,
     * and lowering it lets more players in.
     */
    public static final int REQUIRED_PERMISSION = 2;

    private LegendaryAccess() {
    }

    public static boolean isAllowed(ServerPlayer player) {
        return player.m_20310_(REQUIRED_PERMISSION);
    }

    /** Tells the player why the item refused and returns false, so callers can return it directly. */
    public static boolean denyWithMessage(ServerPlayer player) {
        player.m_5661_(Component.m_237113_("Legendary weapons are reserved for server operators.")
                .m_130940_(ChatFormatting.RED), true);
        return false;
    }
}
