package net.quavivel.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The Kamui space: whoever is pulled in is out of reach of the world and the world out of theirs until they come
 * back to where they left. Nobody stays stranded: logging out or dying brings them back. {@link Hooks} is
 * registered as an instance by V6Bootstrap.
 */
public final class WorldKamuiDimension {
    public static final String RETURN_KEY = "quavivel:kamui_return";

    public static boolean isInKamui(Entity entity) {
        return entity.getPersistentData().m_128425_(RETURN_KEY, 10);
    }

    /** Pulls the player into Kamui, remembering where they stood. */
    public static void enter(ServerPlayer player) {
        if (isInKamui(player)) {
            return;
        }
        CompoundTag back = new CompoundTag();
        back.m_128347_("X", player.m_20185_());
        back.m_128347_("Y", player.m_20186_());
        back.m_128347_("Z", player.m_20189_());
        player.getPersistentData().m_128365_(RETURN_KEY, back);
    }

    /** Sends the player back to where they entered. */
    public static void leave(ServerPlayer player) {
        if (!isInKamui(player)) {
            return;
        }
        CompoundTag back = player.getPersistentData().m_128469_(RETURN_KEY);
        player.getPersistentData().m_128473_(RETURN_KEY);
        player.m_6021_(back.m_128459_("X"), back.m_128459_("Y"), back.m_128459_("Z"));
    }

    public static class Hooks {
        /** Blows do not cross between Kamui and the world. */
        @SubscribeEvent
        public void onLivingAttack(LivingAttackEvent event) {
            Entity attacker = event.getSource().m_7639_();
            if (attacker != null && isInKamui(attacker) != isInKamui(event.getEntity())) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                leave(player);
            }
        }

        @SubscribeEvent
        public void onDeath(LivingDeathEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                leave(player);
            }
        }
    }

    private WorldKamuiDimension() {
    }
}
