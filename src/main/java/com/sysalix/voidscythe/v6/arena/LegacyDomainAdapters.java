package com.sysalix.voidscythe.v6.arena;

import net.gilgameshexpansion.LegendaryTechniqueBridge;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps the older per-player domain state (the technique bridge's domain type and end time in persistent data) in
 * step with the arena manager: a domain whose arena is gone is cleared from its owner, and an owner's death or
 * logout closes that owner's domains.
 */
public final class LegacyDomainAdapters {
    /**
     * Indexed by the stored domain type; index 0 is never looked up, since only types 1 to 3 are
     * checked.
     */
    private static final String[] KINDS = {"", ArenaManager.INFINITE_VOID, ArenaManager.MALEVOLENT_SHRINE, ArenaManager.MALEVOLENT_VOID};

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs on the server at tick end, and only when f_19797_ is a multiple of 20, so the check
        // is throttled.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 0) {
            return;
        }
        int type = player.getPersistentData().m_128451_(LegendaryTechniqueBridge.DOMAIN_TYPE);
        // A type outside 1 to 3 is left as it stands; a known type with no matching open arena is
        // reset.
        if (type > 0 && type < KINDS.length && ArenaManager.activeByOwner(player.f_8924_, player.m_20148_(), KINDS[type]) == null) {
            clear(player);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            closeAll(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            closeAll(player);
        }
    }

    private static void closeAll(ServerPlayer player) {
        // Every arena this player owns is closed, whatever its kind, and the stored state is then
        // reset even if none was open.
        for (ArenaRecord record : ArenaManager.active(player.f_8924_)) {
            if (record.owner().equals(player.m_20148_())) {
                ArenaManager.close(player.f_8924_, record);
            }
        }
        clear(player);
    }

    private static void clear(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128405_(LegendaryTechniqueBridge.DOMAIN_TYPE, 0);
        data.m_128356_(LegendaryTechniqueBridge.DOMAIN_UNTIL, 0L);
    }

    private LegacyDomainAdapters() {
    }
}
