/*
 * Turns some hits by a server player into a "Black Flash" that multiplies the damage, adds a flat
 * bonus, and spawns particles, sounds and a knockback push. A hit qualifies only while the player
 * holds a supported item or wears the full Yuji armor set. It then procs either because Ctrl is
 * held and the forced cooldown is free, or because a random roll succeeds. Three static per-UUID
 * maps hold the shared state: setCtrlDown fills CTRL_DOWN, while HIT_LOCKOUT and SUPPRESSED are
 * tick countdowns that onServerTick lowers at the end of each server tick. performDirect deals
 * Black Flash damage directly and suppresses the event-driven path so the same hit cannot proc
 * again.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlackFlashSystem {
    /**
     * 180 ticks is nine seconds at 20 ticks per second.
     */
    public static final int FORCED_COOLDOWN_TICKS = 180;
    /**
     * This fixed 5% roll is used only when no Modulo Yuji item is held.
     */
    public static final float CHANCE = 0.05F;

    /**
     * This key, paired with the item from cooldownItem, tells the forced cooldown apart from other
     * abilities in AbilityCooldowns.
     */
    private static final String FORCED_COOLDOWN = "Forced Black Flash";
    private static final DustParticleOptions BLACK = new DustParticleOptions(new Vector3f(0.0F, 0.0F, 0.0F), 1.55F);
    private static final DustParticleOptions CRIMSON = new DustParticleOptions(new Vector3f(0.95F, 0.0F, 0.05F), 1.65F);
    /**
     * Ticks left during which a player cannot proc again; each proc sets this to 2.
     */
    private static final Map<UUID, Integer> HIT_LOCKOUT = new HashMap<>();
    /**
     * A player counts as holding Ctrl only while an entry exists, because release removes the
     * entry rather than storing false.
     */
    private static final Map<UUID, Boolean> CTRL_DOWN = new HashMap<>();
    private static final Map<UUID, Integer> SUPPRESSED = new HashMap<>();

    private BlackFlashSystem() {
    }

    public static void setCtrlDown(ServerPlayer player, boolean down) {
        if (down) {
            CTRL_DOWN.put(player.m_20148_(), true);
        } else {
            CTRL_DOWN.remove(player.m_20148_());
        }
    }

    /**
     * Non-positive durations are ignored, and taking the max means a shorter request never cuts
     * short a longer suppression already running.
     */
    public static void suppress(ServerPlayer player, int ticks) {
        if (ticks > 0) {
            SUPPRESSED.put(player.m_20148_(), Math.max(SUPPRESSED.getOrDefault(player.m_20148_(), 0), ticks));
        }
    }

    /**
     * Suppresses first so that onLivingHurt skips any hurt event raised by the damage below for
     * the next two ticks.
     */
    public static void performDirect(ServerLevel level, ServerPlayer player, LivingEntity target, float damage) {
        suppress(player, 2);
        LegendaryTrueDamageEvents.hurt(player, target, level.m_269111_().m_269075_(player), damage);
        spawn(level, player, target);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only uncancelled, positive damage whose causing entity is a server player in a server
        // level is considered.
        if (event.isCanceled() || event.getAmount() <= 0.0F || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        LivingEntity target = event.getEntity();
        // Self-inflicted damage never procs.
        if (target == player || !isSupported(player)) {
            return;
        }

        UUID id = player.m_20148_();
        // While either countdown is still running, the player is blocked from procs.
        if (SUPPRESSED.getOrDefault(id, 0) > 0 || HIT_LOCKOUT.getOrDefault(id, 0) > 0) {
            return;
        }

        // A forced proc needs Ctrl held and no running forced cooldown on the item chosen by
        // cooldownItem.
        boolean forced = CTRL_DOWN.getOrDefault(id, false)
                && !AbilityCooldowns.isOnCooldown(player, cooldownItem(player), FORCED_COOLDOWN);
        // The random roll happens even when the hit is already forced; either one alone is enough.
        boolean random = player.m_217043_().m_188501_() < chance(player);
        if (!forced && !random) {
            return;
        }

        // If this is set to 2 during tick T, the end of T lowers it to 1 and the end of T+1
        // removes it, so procs are blocked for the rest of T and all of T+1.
        HIT_LOCKOUT.put(id, 2);
        // For example, a 10-damage hit with Modulo Yuji becomes 10×4.4+34 = 78; without it, the
        // hit becomes 10×3.2+18 = 50.
        float damage = event.getAmount() * (isModuloYuji(player) ? 4.4F : 3.2F) + (isModuloYuji(player) ? 34.0F : 18.0F);
        event.setAmount(damage);
        spawn(level, player, target);

        // Only forced procs start the cooldown, so random procs never use it up.
        if (forced) {
            AbilityCooldowns.start(player, cooldownItem(player), FORCED_COOLDOWN, FORCED_COOLDOWN_TICKS);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Lowering the counts before pruning removes an entry once it reaches zero; an expired
        // entry reads the same as a missing one through getOrDefault(…, 0).
        HIT_LOCKOUT.replaceAll((id, ticks) -> ticks - 1);
        HIT_LOCKOUT.values().removeIf(ticks -> ticks <= 0);
        SUPPRESSED.replaceAll((id, ticks) -> ticks - 1);
        SUPPRESSED.values().removeIf(ticks -> ticks <= 0);
    }

    private static boolean isSupported(ServerPlayer player) {
        return isSupportedItem(player.m_21205_())
                || isSupportedItem(player.m_21206_())
                || YujiItadoriArmorItem.isWearingFullSet(player);
    }

    /**
     * Support is decided by item class, so any subclass of the three types counts too.
     */
    private static boolean isSupportedItem(ItemStack stack) {
        Item item = stack.m_41720_();
        return item instanceof SixEyesLimitlessItem
                || item instanceof KingOfCursesItem
                || item instanceof ModuloYujiItem;
    }

    /**
     * Prefers the main hand, then the off hand; a player supported only by the armor set gets the
     * chestplate as the cooldown key.
     */
    private static Item cooldownItem(ServerPlayer player) {
        if (isSupportedItem(player.m_21205_())) {
            return player.m_21205_().m_41720_();
        }

        if (isSupportedItem(player.m_21206_())) {
            return player.m_21206_().m_41720_();
        }

        return ModItems.YUJI_ITADORI_CHESTPLATE.get();
    }

    /**
     * With Modulo Yuji held, ComboSystem supplies the chance; otherwise the fixed CHANCE applies.
     */
    private static float chance(ServerPlayer player) {
        return isModuloYuji(player) ? ComboSystem.blackFlashChance(player) : CHANCE;
    }

    private static boolean isModuloYuji(ServerPlayer player) {
        return player.m_21205_().m_41720_() instanceof ModuloYujiItem
                || player.m_21206_().m_41720_() instanceof ModuloYujiItem;
    }

    private static void spawn(ServerLevel level, ServerPlayer player, LivingEntity target) {
        double x = target.m_20185_();
        // Effects are centred at 55% of the target's height, roughly its torso.
        double y = target.m_20186_() + target.m_20206_() * 0.55D;
        double z = target.m_20189_();
        level.m_8767_(BLACK, x, y, z, 38, 0.35D, 0.45D, 0.35D, 0.08D);
        level.m_8767_(CRIMSON, x, y, z, 46, 0.42D, 0.5D, 0.42D, 0.1D);
        level.m_8767_(ParticleTypes.f_123766_, x, y, z, 3, 0.2D, 0.2D, 0.2D, 0.0D);
        level.m_8767_(ParticleTypes.f_123813_, x, y, z, 2, 0.1D, 0.1D, 0.1D, 0.0D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7F, 1.6F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_215778_, SoundSource.PLAYERS, 1.0F, 0.65F);
        // Adds the player's look direction, normalised and scaled to 0.75, to the target's current
        // velocity, plus 0.18 upward.
        target.m_20256_(target.m_20184_().m_82549_(player.m_20154_().m_82541_().m_82490_(0.75D)).m_82520_(0.0D, 0.18D, 0.0D));
        // This flag makes the server send the changed motion to clients.
        target.f_19864_ = true;
    }
}
