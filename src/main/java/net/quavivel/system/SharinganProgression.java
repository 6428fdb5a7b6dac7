package net.quavivel.system;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.item.ItemSharingan;

/**
 * The Sharingan matures in battle: every blow its wearer lands or takes while a seeing Sharingan is active adds
 * progress, and every {@link #PROGRESS_PER_TOMOE} progress adds a tomoe, up to three. Static Forge-bus handlers,
 * registered by V6Bootstrap.
 */
public final class SharinganProgression {
    public static final String PROGRESS_KEY = "quavivel:sharingan_progress";
    public static final double PROGRESS_PER_TOMOE = 100.0D;
    public static final int MAX_TOMOE = 3;

    public static double getProgress(Player player) {
        return player.getPersistentData().m_128459_(PROGRESS_KEY);
    }

    /** Tomoe shown in the player's Sharingan: one to start, one more per 100 progress, three at most. */
    public static int getTomoe(Player player) {
        return Math.min(MAX_TOMOE, 1 + (int) (getProgress(player) / PROGRESS_PER_TOMOE));
    }

    static void addProgress(ServerPlayer player, double amount) {
        if (ItemSharingan.getActiveSharingan(player).m_41619_()) {
            return;
        }
        double cap = PROGRESS_PER_TOMOE * (MAX_TOMOE - 1);
        player.getPersistentData().m_128347_(PROGRESS_KEY, Math.min(cap, getProgress(player) + amount));
    }

    /** Landing a blow reads the fight (1 progress); taking one is a harder lesson (2). */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getAmount() <= 0.0F) {
            return;
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker && attacker != event.getEntity()) {
            addProgress(attacker, 1.0D);
        }
        if (event.getEntity() instanceof ServerPlayer defender) {
            addProgress(defender, 2.0D);
        }
    }

    private SharinganProgression() {
    }
}
