/*
 * Items for the six Hollow powers, each bound to one Power when constructed. A server-side use is
 * refused unless HollowficationSystem reports the mask as worn and the item is off cooldown. Then
 * run performs the power and, because it returns true for every power, the Power's cooldown starts
 * and its display name is shown. Cero tests entities against a 24-block ray from the eyes. Sonido
 * walks in half-block steps until a block with a collision shape is in the way.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.v6.system.HollowficationSystem;
import com.sysalix.voidscythe.v6.system.PowerTargets;
import com.sysalix.voidscythe.v6.vfx.VfxRegistries;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** One of the six powers a worn Hollow mask grants; usable only while the mask is on, each with its own cooldown. */
public class HollowPowerItem extends Item {
    /**
     * Each cooldown is passed unchanged to m_41524_ after a successful use; at twenty ticks a
     * second, GARGANTA's 600 is thirty seconds.
     */
    public enum Power {
        CERO("Cero", 60),
        BALA("Bala", 10),
        SONIDO("Sonido", 40),
        HIERRO("Hierro", 200),
        REGENERATION("High-Speed Regeneration", 300),
        GARGANTA("Garganta", 600);

        public final String displayName;
        final int cooldown;

        Power(String displayName, int cooldown) {
            this.displayName = displayName;
            this.cooldown = cooldown;
        }
    }

    private static final double CERO_RANGE = 24.0;
    private static final double SONIDO_DISTANCE = 8.0;
    /**
     * Fixed at construction, so each item instance always performs the same power.
     */
    private final Power power;

    public HollowPowerItem(Power power, Properties properties) {
        super(properties);
        this.power = power;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns before any check; the mask, the cooldown and the effects are all
        // decided on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // The mask check comes before the cooldown check, so a player without the mask gets this
        // hint even while the item is cooling down.
        if (!HollowficationSystem.isActive(serverPlayer)) {
            serverPlayer.m_5661_(Component.m_237113_("Equip your Hollow Mask first.").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Because of short-circuiting, run is never called while the item is on cooldown, and the
        // cooldown below starts only after run returns true.
        if (serverPlayer.m_36335_().m_41519_(this) || !run(serverPlayer)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        serverPlayer.m_36335_().m_41524_(this, power.cooldown);
        serverPlayer.m_5661_(Component.m_237113_(power.displayName).m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), true);
        return InteractionResultHolder.m_19090_(stack);
    }

    private boolean run(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        switch (power) {
            case CERO -> cero(player, level);
            case BALA -> {
                // Nothing is hit when no entity is faced within 16 blocks, but the sound still
                // plays. A hit target keeps its own motion and gains 0.8 times the player's look
                // vector as knockback.
                LivingEntity target = PowerTargets.faced(player, 16.0);
                if (target != null) {
                    target.m_6469_(player.m_269291_().m_269104_(player, player), 7.0F);
                    target.m_20256_(target.m_20184_().m_82549_(player.m_20154_().m_82490_(0.8)));
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.8F, 1.6F);
            }
            case SONIDO -> sonido(player, level);
            case HIERRO -> player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 2));
            case REGENERATION -> {
                player.m_5634_(10.0F);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
            }
            case GARGANTA -> {
                // The rift opens back at the world's spawn.
                BlockPos spawn = level.m_220360_();
                // The +0.5 offsets place the player at the centre of the spawn block rather than
                // on its corner.
                player.m_6021_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
                level.m_5594_(null, spawn, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.5F);
            }
        }
        return true;
    }

    /** A beam along the look that burns through everything within a block and a bit of it. */
    private static void cero(ServerPlayer player, ServerLevel level) {
        // The box from the eyes to the beam's end, grown by 1.5 on every side, only gathers
        // candidates. Each candidate is hit only when its centre lies within 1.2 plus half its
        // width of the nearest point on the ray. along is the centre's projection onto look,
        // clamped to 0..24. Example: a centre 10 blocks ahead and 1.5 to the side, on a target 0.6
        // wide, gives along 10 and a distance of 1.5, which equals the 1.2 + 0.3 limit, so it is
        // hit.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(CERO_RANGE));
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.5), e -> e != player && e.m_6084_())) {
            Vec3 center = target.m_20191_().m_82399_();
            double along = Math.max(0.0, Math.min(CERO_RANGE, center.m_82546_(eye).m_82526_(look)));
            if (center.m_82554_(eye.m_82549_(look.m_82490_(along))) <= 1.2 + target.m_20205_() * 0.5) {
                target.m_6469_(player.m_269291_().m_269104_(player, player), 16.0F);
            }
        }
        // The beam shows as a burst of 3 particles every 2 blocks from 2 to 24, which is 12
        // bursts.
        for (int i = 2; i <= CERO_RANGE; i += 2) {
            Vec3 at = eye.m_82549_(look.m_82490_(i));
            level.m_8767_(VfxRegistries.RED_BLACK.get(), at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.2, 0.2, 0.2, 0.0);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.4F);
    }

    /** A flash step along the look, stopping short of the first solid block. */
    private static void sonido(ServerPlayer player, ServerLevel level) {
        // Only the horizontal part of the look is used, normalised and halved. Looking straight up
        // or down leaves it near zero length, so the step falls back to +z.
        Vec3 step = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        step = (step.m_82556_() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : step.m_82541_()).m_82490_(0.5);
        Vec3 at = player.m_20182_();
        // At most 16 half-block steps cover the 8 blocks. A step is rejected when either the feet
        // position or the position one block higher is solid, so the player lands on the last
        // clear position, or stays in place if the first step is blocked.
        for (double moved = 0.0; moved < SONIDO_DISTANCE; moved += 0.5) {
            Vec3 next = at.m_82549_(step);
            if (solid(level, next) || solid(level, next.m_82520_(0.0, 1.0, 0.0))) {
                break;
            }
            at = next;
        }
        player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.6F, 1.8F);
    }

    private static boolean solid(ServerLevel level, Vec3 at) {
        // The position is converted to the block that contains it, and it counts as solid whenever
        // that block's collision shape is not empty.
        BlockPos pos = BlockPos.m_274446_(at);
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }
}
