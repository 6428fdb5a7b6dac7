package net.quavivel.system;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemRinnegan;

/**
 * The Pain body (Six Paths, held with the power key while a Rinnegan is active) lives only as long as its holder
 * keeps the Rinnegan, stays in the world and in the same dimension. Registered as an instance by V6Bootstrap.
 */
public class PainPathLifecycleHooks {
    public static final String PAIN_BODY_KEY = "quavivel:pain_body_active";

    public static boolean isPainBodyActive(Player player) {
        return player.getPersistentData().m_128471_(PAIN_BODY_KEY);
    }

    /** Held down: the Pain body comes up if the player has an active Rinnegan; released: it goes down. */
    public static void setPainBodyHeld(ServerPlayer player, boolean held) {
        if (held && hasActiveRinnegan(player)) {
            player.getPersistentData().m_128379_(PAIN_BODY_KEY, true);
        } else {
            end(player);
        }
    }

    public static boolean hasActiveRinnegan(Player player) {
        return player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof ItemRinnegan.Base
                || DojutsuSlotInventory.getActiveDojutsu(player).m_41720_() instanceof ItemRinnegan.Base;
    }

    private static void end(Player player) {
        player.getPersistentData().m_128473_(PAIN_BODY_KEY);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player
                && isPainBodyActive(player) && !hasActiveRinnegan(player)) {
            end(player);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        end(event.getEntity());
    }

    @SubscribeEvent
    public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        end(event.getEntity());
    }
}
