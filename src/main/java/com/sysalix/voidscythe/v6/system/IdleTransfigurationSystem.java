/*
 * Carries out the eight moves of the Idle Transfiguration item for a server player, chosen by
 * index. The touch move adds to a per-stack counter in the item's tag when its hit kills. The
 * summon and burst moves draw on that counter through spend() before acting, while the other moves
 * heal or add effects at no cost. Summoned zombies are tagged with the caster's UUID so later
 * bursts spare them, and use() reports each successful move with the remaining count on the action
 * bar.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.vfx.VfxRegistries;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Idle Transfiguration: reshaping souls by touch. Souls it reshapes into transfigured humans are stored on the item
 * ("TransfiguredHumanStock"); the stored-human moves spend them as summons or as bursts.
 */
public final class IdleTransfigurationSystem {
    /**
     * This count is read with getInt, so a stack that never stored anything counts as zero.
     */
    public static final String STOCK = "TransfiguredHumanStock";
    public static final String SUMMON_TAG = "voidscythe:transfigured_summon";
    /**
     * Indexed by the move number in use(), so the order must match its switch cases. Its length
     * also sets where select() in PowerEventHandler wraps back to the first move.
     */
    public static final String[] MOVES = {"Idle Transfiguration", "Soul Reshape", "Transfigured Human", "Body Repel",
            "Polymorphic Soul Isomer", "Soul Multiplicity", "Self-Embodiment of Perfection",
            "Instant Spirit Body of Distorted Killing"};
    private static final double TOUCH_RANGE = 4.0;

    public static int stock(ItemStack stack) {
        return stack.m_41784_().m_128451_(STOCK);
    }

    /**
     * Returns false for an index outside 0 to 7, or when a move finds no target or too little
     * stock. MOVES is read only after success, so an out-of-range index never reaches the array.
     */
    public static boolean use(ServerPlayer player, ItemStack stack, int move) {
        boolean done = switch (move) {
            case 0 -> transfigure(player, stack);
            case 1 -> {
                player.m_5634_(8.0F);
                yield true;
            }
            // spend runs first, and && skips the action when stock is short. For example, case 4
            // needs 2: with 1 stored nothing is taken and no burst fires.
            case 2 -> spend(stack, 1) && summon(player, 1);
            case 3 -> spend(stack, 1) && burst(player, 3.0, 8.0F);
            case 4 -> spend(stack, 2) && burst(player, 2.0, 18.0F);
            case 5 -> spend(stack, 3) && summon(player, 3);
            case 6 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 1));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 1));
                yield true;
            }
            case 7 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, 2));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 2));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 300, 1));
                yield true;
            }
            default -> false;
        };
        if (done) {
            player.m_5661_(Component.m_237113_(MOVES[move] + " (stored: " + stock(stack) + ")").m_130940_(ChatFormatting.DARK_AQUA), true);
        }
        return done;
    }

    /** The touch: heavy soul damage to the faced target in reach; a soul it kills is stored as a transfigured human. */
    private static boolean transfigure(ServerPlayer player, ItemStack stack) {
        LivingEntity target = PowerTargets.faced(player, TOUCH_RANGE);
        if (target == null) {
            return false;
        }
        target.m_6469_(player.m_269291_().m_269104_(player, player), 12.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1));
        // The soul is stored only if this hit left the target dead. The move still reports success
        // when the target survives or the hit is rejected.
        if (!target.m_6084_()) {
            stack.m_41784_().m_128405_(STOCK, stock(stack) + 1);
        }
        shadow(player.m_284548_(), target.m_20182_());
        return true;
    }

    private static boolean spend(ItemStack stack, int count) {
        int stored = stock(stack);
        if (stored < count) {
            return false;
        }
        stack.m_41784_().m_128405_(STOCK, stored - count);
        return true;
    }

    /** Transfigured humans climb out in front of the user and go for what it faces. */
    private static boolean summon(ServerPlayer player, int count) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = PowerTargets.faced(player, 24.0);
        Vec3 ahead = ahead(player, 1.5);
        boolean any = false;
        for (int i = 0; i < count; i++) {
            Zombie human = new Zombie(EntityType.f_20501_, level);
            // Humans spread along world x around the point ahead. The offset i - (count - 1) / 2
            // gives -1, 0 and 1 for three humans and 0 for one.
            human.m_7678_(ahead.f_82479_ + (i - (count - 1) / 2.0), player.m_20186_(), ahead.f_82481_, player.m_146908_(), 0.0F);
            human.getPersistentData().m_128379_(SUMMON_TAG, true);
            human.getPersistentData().m_128362_("Owner", player.m_20148_());
            // Only humans the level accepts count towards success, and each is aimed at the faced
            // creature only after it is added.
            if (level.m_7967_(human)) {
                any = true;
                if (target != null) {
                    human.m_6710_(target);
                }
            }
        }
        shadow(level, ahead);
        return any;
    }

    /** A stored human bursts at the faced target (or a few blocks ahead), hurting everything around but the user and its summons. */
    private static boolean burst(ServerPlayer player, double radius, float damage) {
        LivingEntity target = PowerTargets.faced(player, 16.0);
        // With nothing faced within 16 blocks, the burst lands 3 blocks ahead at the user's
        // height.
        Vec3 center = target != null ? target.m_20182_() : ahead(player, 3.0);
        ServerLevel level = player.m_284548_();
        // The box is the single point inflated by radius on each axis, so radius 3.0 covers a
        // 6×6×6 cube and 2.0 a 4×4×4 one.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                e -> e != player && e.m_6084_() && !ownedBy(e, player))) {
            victim.m_6469_(player.m_269291_().m_269104_(player, player), damage);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.3F);
        shadow(level, center);
        // Succeeds even when no one was in reach, so the spent stock is used up either way.
        return true;
    }

    private static boolean ownedBy(LivingEntity entity, ServerPlayer player) {
        // Matches the "Owner" UUID that summon() writes; an entity without that tag is never
        // treated as owned.
        return entity.getPersistentData().m_128403_("Owner") && player.m_20148_().equals(entity.getPersistentData().m_128342_("Owner"));
    }

    private static Vec3 ahead(ServerPlayer player, double distance) {
        Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        // Looking straight up or down leaves almost no horizontal part, so the +z fallback avoids
        // normalising a near-zero vector.
        if (look.m_82556_() < 1.0E-6) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        return player.m_20182_().m_82549_(look.m_82541_().m_82490_(distance));
    }

    private static void shadow(ServerLevel level, Vec3 at) {
        // Particles are centred one block above the given point, which callers pass at foot level.
        level.m_8767_(VfxRegistries.VOID_SHADOW.get(), at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 20, 0.4, 0.6, 0.4, 0.02);
    }

    private IdleTransfigurationSystem() {
    }
}
