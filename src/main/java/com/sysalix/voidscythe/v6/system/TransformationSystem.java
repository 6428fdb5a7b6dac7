/*
 * Applies the two head-slot transformations through Forge event handlers that share state only
 * through each entity's persistent data. The dodge handler cancels an incoming attack on a
 * Mastered Ultra Instinct wearer by spending stamina and raising the stamina maximum. The player
 * tick handler refills that stamina once a second. The hurt handler both records hits taken by an
 * Ultra Ego wearer and scales the damage one deals, and the death handler clears a player's
 * recorded hits.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.registry.V6Items;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The two transformations, worn on the head. Mastered Ultra Instinct dodges attacks from an attacker for 10
 * stamina each, and every dodge raises its maximum by 1 (mastery); stamina comes back over time. Ultra Ego counts
 * the hits its wearer takes, and each counted hit makes the wearer's own hits 10% stronger, until death.
 */
public final class TransformationSystem {
    /**
     * Persistent-data keys. STAMINA stays absent until the first dodge, and an absent entry counts
     * as a full bar.
     */
    public static final String STAMINA = "V6MUIStamina";
    public static final String STAMINA_MAX = "V6MUIStaminaMax";
    public static final String EGO_HITS = "V6UltraEgoHits";
    private static final int BASE_STAMINA = 100;
    private static final int MASTERY_CAP = 200;
    private static final int DODGE_COST = 10;
    private static final int MAX_EGO_HITS = 10;

    @SubscribeEvent
    public static void dodge(LivingAttackEvent event) {
        LivingEntity wearer = event.getEntity();
        // Only attacks with a causing entity can be dodged, so damage without one always lands. An
        // attack that another handler already cancelled is left alone and costs nothing.
        if (event.isCanceled() || !wears(wearer, V6Items.MASTERED_ULTRA_INSTINCT.get()) || event.getSource().m_7639_() == null) {
            return;
        }
        CompoundTag data = wearer.getPersistentData();
        int max = staminaMax(wearer);
        // With a maximum of 100 and no stored entry, the first dodge reads 100 and leaves 90.
        // Below 10, the attack goes through untouched.
        int stamina = data.m_128441_(STAMINA) ? data.m_128451_(STAMINA) : max;
        if (stamina < DODGE_COST) {
            return;
        }
        event.setCanceled(true);
        data.m_128405_(STAMINA, stamina - DODGE_COST);
        // Mastery grows by one per successful dodge whatever the remaining stamina, so from 100 it
        // reaches the 200 cap after 100 dodges.
        data.m_128405_(STAMINA_MAX, Math.min(MASTERY_CAP, max + 1));
        if (wearer.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123810_, wearer.m_20185_(), wearer.m_20186_() + 1.0, wearer.m_20189_(), 12, 0.4, 0.6, 0.4, 0.02);
        }
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (wears(victim, V6Items.ULTRA_EGO.get())) {
            CompoundTag data = victim.getPersistentData();
            // Hits are counted whether or not there is an attacker and whatever the amount, up to
            // 10.
            data.m_128405_(EGO_HITS, Math.min(MAX_EGO_HITS, data.m_128451_(EGO_HITS) + 1));
        }
        // The attacker != victim check keeps a wearer's self-inflicted damage from being boosted
        // by its own count.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != victim
                && wears(attacker, V6Items.ULTRA_EGO.get())) {
            int hits = attacker.getPersistentData().m_128451_(EGO_HITS);
            // Each counted hit adds 10%: with 3 hits the amount is multiplied by 1.3, and the cap
            // of 10 doubles it.
            event.setAmount(event.getAmount() * (1.0F + 0.1F * hits));
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) {
            player.getPersistentData().m_128405_(EGO_HITS, 0);
        }
    }

    /** Stamina comes back 5 per second while below the maximum. */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Runs only on the server, at the end phase, once per 20 ticks of the player's own tick
        // count. Non-player wearers get no refill from this handler.
        if (event.phase != TickEvent.Phase.END || player.m_9236_().f_46443_ || player.f_19797_ % 20 != 0) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // Players who never dodged have no STAMINA entry and are skipped, since a missing entry
        // already reads as full.
        if (data.m_128441_(STAMINA) && data.m_128451_(STAMINA) < staminaMax(player)) {
            data.m_128405_(STAMINA, Math.min(staminaMax(player), data.m_128451_(STAMINA) + 5));
        }
    }

    private static int staminaMax(LivingEntity wearer) {
        CompoundTag data = wearer.getPersistentData();
        return data.m_128441_(STAMINA_MAX) ? data.m_128451_(STAMINA_MAX) : BASE_STAMINA;
    }

    private static boolean wears(LivingEntity entity, Item item) {
        return entity.m_6844_(EquipmentSlot.HEAD).m_150930_(item);
    }

    private TransformationSystem() {
    }
}
