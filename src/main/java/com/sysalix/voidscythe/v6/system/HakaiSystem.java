package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.vfx.VfxRegistries;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Hakai, the destruction: a marked target is held in place and erased over 88 of its own ticks, untouchable by
 * anything else meanwhile, then removed from the world without dying; a player is killed instead.
 */
public final class HakaiSystem {
    /**
     * The tick count doubles as the mark: erasure is in progress exactly while this key exists.
     */
    public static final String ERASE_TICKS = "voidscythe:hakai_ticks";
    public static final String CASTER = "voidscythe:hakai_caster";
    public static final int ERASE_DURATION = 88;

    /** Marks the target for erasure; false for the caster itself, a dead target or one already being erased. */
    public static boolean beginOnTarget(ServerPlayer caster, LivingEntity target) {
        // isErasing keeps a second cast from restarting the count on the same target.
        if (target == caster || !target.m_6084_() || isErasing(target)) {
            return false;
        }
        CompoundTag data = target.getPersistentData();
        data.m_128405_(ERASE_TICKS, 0);
        // The caster's UUID is stored with the mark; nothing in this class reads it.
        data.m_128362_(CASTER, caster.m_20148_());
        target.m_20256_(Vec3.f_82478_);
        if (target instanceof Mob mob) {
            // The mob drops its target and its path, so it does not try to walk out of the hold.
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
        caster.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11767_, SoundSource.PLAYERS, 1.0F, 0.4F);
        caster.m_5661_(Component.m_237113_("Hakai").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
        return true;
    }

    public static boolean isErasing(LivingEntity entity) {
        return entity.getPersistentData().m_128441_(ERASE_TICKS);
    }

    /** Nothing can hurt a target while it is being erased. */
    @SubscribeEvent
    public static void attack(LivingAttackEvent event) {
        // This cancels every attack, the caster's included, so only the erasure ends the target.
        if (isErasing(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void livingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        // Counting happens only on the server, and a target already removed is skipped.
        if (target.m_213877_() || target.m_9236_().f_46443_ || !isErasing(target)) {
            return;
        }
        // The count advances on the target's own ticks. At 20 ticks per second, 88 ticks is 4.4
        // seconds.
        int ticks = target.getPersistentData().m_128451_(ERASE_TICKS) + 1;
        target.getPersistentData().m_128405_(ERASE_TICKS, ticks);
        // Velocity is zeroed every tick, which keeps the target in place for the whole count.
        target.m_20256_(Vec3.f_82478_);
        if (target.m_9236_() instanceof ServerLevel level) {
            double spread = target.m_20205_() * 0.6;
            // The particle count grows as the count runs: 6 on the first tick and 17 on the 88th
            // (6 + 88/8).
            level.m_8767_(VfxRegistries.VOID_SHADOW.get(), target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), 6 + ticks / 8, spread, target.m_20206_() * 0.4, spread, 0.02);
        }
        // This uses >= rather than ==, so a count already past 88 still ends the target on its
        // next tick.
        if (ticks >= ERASE_DURATION) {
            target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11824_, SoundSource.PLAYERS, 1.0F, 0.5F);
            if (target instanceof Player) {
                // The mark goes first, or attack() would cancel the kill.
                target.getPersistentData().m_128473_(ERASE_TICKS);
                target.m_6074_();
            } else {
                // Removal skips death, so the target gets no death handling of its own.
                target.m_146870_();
            }
        }
    }

    private HakaiSystem() {
    }
}
