package com.sysalix.voidscythe.item;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The Prison Realm: the players held in a seal, which an operator can release. */
public final class PrisonRealmSystem {
    /**
     * Held in memory only, so seals do not survive a server restart.
     */
    private static final Set<UUID> SEALED = new HashSet<>();

    private PrisonRealmSystem() {
    }

    /** Ends the player's seal at once; false when they were not sealed. */
    public static boolean forceRelease(ServerPlayer player) {
        // The remove doubles as the check, so a second release finds nothing and sends no message.
        if (!SEALED.remove(player.m_20148_())) {
            return false;
        }
        player.m_5661_(Component.m_237113_("You have been released from the Prison Realm.").m_130940_(ChatFormatting.GRAY), false);
        return true;
    }
}
