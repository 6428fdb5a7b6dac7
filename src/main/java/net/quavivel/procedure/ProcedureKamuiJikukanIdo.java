package net.quavivel.procedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Kamui space-time phasing: for a while the user's body is partly in the Kamui space, so blows pass through it
 * (falling out of the world still counts). {@link Hooks} is registered as an instance by V6Bootstrap.
 */
public final class ProcedureKamuiJikukanIdo {
    public static final String PHASE_UNTIL_KEY = "quavivel:kamui_phase_until";

    /** Phases the player for {@code ticks} game ticks from now. */
    public static void start(ServerPlayer player, int ticks) {
        player.getPersistentData().m_128356_(PHASE_UNTIL_KEY, player.m_9236_().m_46467_() + ticks);
    }

    public static boolean isPhasing(Entity entity) {
        return entity.getPersistentData().m_128441_(PHASE_UNTIL_KEY)
                && entity.m_9236_().m_46467_() < entity.getPersistentData().m_128454_(PHASE_UNTIL_KEY);
    }

    public static class Hooks {
        @SubscribeEvent
        public void onLivingAttack(LivingAttackEvent event) {
            if (isPhasing(event.getEntity()) && !event.getSource().m_276093_(DamageTypes.f_268724_)) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player
                    && player.getPersistentData().m_128441_(PHASE_UNTIL_KEY) && !isPhasing(player)) {
                player.getPersistentData().m_128473_(PHASE_UNTIL_KEY);
            }
        }
    }

    private ProcedureKamuiJikukanIdo() {
    }
}
