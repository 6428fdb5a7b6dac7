package com.sysalix.voidscythe.item;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Counts a player's hit combo: hits landed within COMBO_WINDOW ticks of the previous one chain; a longer pause
 * starts over. The chain raises the Black Flash chance of a Modulo Yuji wielder.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ComboSystem {
    public static final int COMBO_WINDOW = 40;
    public static final float BASE_CHANCE = 0.05F;
    public static final float CHANCE_PER_HIT = 0.02F;
    public static final float MAX_CHANCE = 0.25F;

    /**
     * Kept in memory by player UUID. Combos are lost on restart, and this class never removes an
     * entry.
     */
    private static final Map<UUID, Combo> COMBOS = new HashMap<>();

    private record Combo(int hits, long lastHit) {
    }

    private ComboSystem() {
    }

    /** Runs before Black Flash so the landing hit already counts. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only a positive hit by a server player on another entity counts; hurting oneself does
        // not chain.
        if (event.getAmount() <= 0.0F || !(event.getSource().m_7639_() instanceof ServerPlayer player) || player == event.getEntity()) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        Combo combo = COMBOS.get(player.m_20148_());
        // A hit exactly 40 ticks after the last one still chains (<=); at 41 ticks the count
        // restarts at 1.
        int hits = combo != null && now - combo.lastHit() <= COMBO_WINDOW ? combo.hits() + 1 : 1;
        COMBOS.put(player.m_20148_(), new Combo(hits, now));
    }

    private static int comboHits(ServerPlayer player) {
        Combo combo = COMBOS.get(player.m_20148_());
        // An expired combo reads as 0 even before the next hit resets it.
        return combo != null && player.m_9236_().m_46467_() - combo.lastHit() <= COMBO_WINDOW ? combo.hits() : 0;
    }

    /** 5% at the first hit, 2% more per chained hit after it, at most 25%. */
    public static float blackFlashChance(ServerPlayer player) {
        // For example, 6 chained hits give 0.05 + 0.02 × 5 = 0.15. The 0.25 cap is reached at 11
        // hits.
        return Math.min(MAX_CHANCE, BASE_CHANCE + CHANCE_PER_HIT * Math.max(0, comboHits(player) - 1));
    }
}
