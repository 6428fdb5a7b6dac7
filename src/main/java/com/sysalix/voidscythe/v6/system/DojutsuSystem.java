package com.sysalix.voidscythe.v6.system;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.item.DojutsuSlotInventory;

/**
 * Server side of the dojutsu keys (Z, G, H, J = keys 0-3). Keys 0-2 are held while pressed, and the eye powers read
 * them with {@link #isHeld}; key 3 turns the equipped eyes on or off.
 */
public final class DojutsuSystem {
    public static final int KEY_COUNT = 4;
    public static final int TOGGLE_KEY = 3;
    private static final Map<UUID, boolean[]> HELD = new ConcurrentHashMap<>();

    public static void handleKey(ServerPlayer player, int key, boolean pressed) {
        if (key < 0 || key >= KEY_COUNT) {
            return;
        }
        boolean[] held = HELD.computeIfAbsent(player.m_20148_(), id -> new boolean[KEY_COUNT]);
        boolean wasHeld = held[key];
        held[key] = pressed;
        if (key == TOGGLE_KEY && pressed && !wasHeld) {
            boolean enabled = DojutsuSlotInventory.toggleEnabled(player);
            DojutsuSlotInventory.syncToClient(player);
            player.m_5661_(Component.m_237113_(enabled ? "Dojutsu awakened" : "Dojutsu sealed")
                    .m_130940_(enabled ? ChatFormatting.RED : ChatFormatting.GRAY), true);
        }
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
