package com.sysalix.voidscythe.event;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * True damage of the legendary weapons: the hit ignores the target's hurt-invulnerability window and its armour.
 * It still runs the normal hurt path, so other handlers may change or cancel it; absorption still soaks it.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryTrueDamageEvents {
    /** Targets being hit by true damage, with the amount and absorption seen once the hurt handlers are done. */
    private static final Map<LivingEntity, float[]> PENDING = new IdentityHashMap<>();

    private LegendaryTrueDamageEvents() {
    }

    public static boolean hurt(ServerPlayer attacker, LivingEntity target, DamageSource source, float amount) {
        // Refuses re-entry: a target already in PENDING is mid-hit, so a nested true hit on it
        // returns false instead of stacking.
        if (amount <= 0.0F || !target.m_6084_() || PENDING.containsKey(target)) {
            return false;
        }
        // Zeroed so that the invulnerability window from an earlier hit does not swallow this one.
        target.f_19802_ = 0;
        // Slot 0 holds the amount and slot 1 the target's absorption before the hit. Both are
        // overwritten once the hurt handlers have run.
        PENDING.put(target, new float[] {amount, target.m_6103_()});
        try {
            return target.m_6469_(source, amount);
        } finally {
            // Removed even if the hurt throws, so later true hits on this target are not refused
            // forever.
            PENDING.remove(target);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterHurt(LivingHurtEvent event) {
        float[] pending = PENDING.get(event.getEntity());
        if (pending != null) {
            // LOWEST priority, so this records the amount after every other hurt handler has
            // changed it.
            pending[0] = event.getAmount();
            pending[1] = event.getEntity().m_6103_();
        }
    }

    /** Puts back what armour took: the full hurt amount less what absorption soaked up. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforeDamage(LivingDamageEvent event) {
        float[] pending = PENDING.get(event.getEntity());
        if (pending != null) {
            // For example, with 10 pending and absorption going from 4 to 0, 4 was soaked up, so 6
            // reaches health whatever armour did. The result is never below 0.
            float absorbed = pending[1] - event.getEntity().m_6103_();
            event.setAmount(Math.max(0.0F, pending[0] - absorbed));
        }
    }
}
