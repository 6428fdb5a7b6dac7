package com.sysalix.voidscythe.v6.system;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server side of the dojutsu keys (Z, G, H, J = keys 0-3): each is recorded as held while pressed
 * ({@link #isHeld}). Turning the eyes on or off with J is quavivel's KeyBindings' job.
 */
public final class DojutsuSystem {
    public static final int KEY_COUNT = 4;
    private static final Map<UUID, boolean[]> HELD = new ConcurrentHashMap<>();

    public static void handleKey(ServerPlayer player, int key, boolean pressed) {
        if (key < 0 || key >= KEY_COUNT) {
            return;
        }
        boolean[] held = HELD.computeIfAbsent(player.m_20148_(), id -> new boolean[KEY_COUNT]);
        held[key] = pressed;
    }

    public static boolean isHeld(Player player, int key) {
        boolean[] held = HELD.get(player.m_20148_());
        return held != null && key >= 0 && key < KEY_COUNT && held[key];
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        HELD.remove(event.getEntity().m_20148_());
    }

    private DojutsuSystem() {
    }
}
