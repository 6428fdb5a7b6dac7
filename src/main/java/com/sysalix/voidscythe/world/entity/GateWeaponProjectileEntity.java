/*
 * A player-owned weapon projectile that flies under its own control and is run by the server. Its
 * kind is kept in a synced data field; the client only turns the model to match its velocity. On
 * the server, each tick it waits out a launch delay, then either expires at maxAge, or steers
 * (Dainsleif only), moves by its velocity, leaves a trail, may cut blocks, damages living targets
 * once each, and ends on a pierce limit or on a solid block. Every path that ends the flight runs
 * impact, then discards the entity, and removal reports to FateGateProjectileSystem once. Owner,
 * kind, max age and the remaining delay are stored in NBT.
 */
package com.sysalix.voidscythe.world.entity;

import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.item.FateGateProjectileSystem;
import com.sysalix.voidscythe.item.WeaponBlockRules;
import com.sysalix.voidscythe.registry.ModEntities;
import com.sysalix.voidscythe.registry.ModGameRules;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class GateWeaponProjectileEntity extends Entity {
    private static final EntityDataAccessor<Integer> PROJECTILE_TYPE =
            SynchedEntityData.m_135353_(GateWeaponProjectileEntity.class, EntityDataSerializers.f_135028_);

    private final Set<UUID> hit = new HashSet<>();
    private UUID ownerId;
    private int maxAge;
    private int delay;
    private int homingCooldown;
    private boolean countedActive = true;

    public GateWeaponProjectileEntity(EntityType<? extends GateWeaponProjectileEntity> type, Level level) {
        super(type, level);
        // Sets the entity's no-physics flag; movement and block contact are handled by hand in the
        // tick.
        this.f_19794_ = true;
    }

    /**
     * The velocity is the direction scaled to the kind's speed, so the length of dir has no
     * effect; a negative delay is treated as 0.
     */
    public GateWeaponProjectileEntity(Level level, ServerPlayer owner, GateProjectileKind kind, Vec3 pos, Vec3 dir, int delay) {
        this(ModEntities.GATE_WEAPON_PROJECTILE.get(), level);
        this.ownerId = owner.m_20148_();
        this.delay = Math.max(0, delay);
        this.maxAge = kind.maxAge;
        setProjectileKind(kind);
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        m_20256_(dir.m_82541_().m_82490_(kind.speed));
        faceVelocity();
    }

    @Override
    protected void m_8097_() {
        // GRAM is only the default until the constructor or loading sets the real kind.
        f_19804_.m_135372_(PROJECTILE_TYPE, GateProjectileKind.GRAM.id);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        GateProjectileKind kind = projectileKind();
        if (m_9236_().f_46443_) {
            faceVelocity();
            return;
        }
        // The owner must be a player currently in this level; otherwise the projectile is
        // discarded, which still reaches the removal override and its report.
        if (!(m_9236_() instanceof ServerLevel level) || !(owner() instanceof ServerPlayer player)) {
            m_146870_();
            return;
        }
        // Hold still until the launch delay has run out; the launch velocity is kept for the flight.
        if (delay-- > 0) {
            return;
        }
        // Age counts from spawn and includes the delay ticks, so a long delay shortens the flight.
        if (f_19797_ > maxAge) {
            impact(level, player, kind);
            m_146870_();
            return;
        }

        // Dainsleif steers toward the nearest target every few ticks
        if (kind == GateProjectileKind.DAINSLEIF && homingCooldown-- <= 0) {
            homingCooldown = 5;
            LivingEntity target = nearestTarget(level, player, m_20182_(), 13.0D);
            if (target != null) {
                Vec3 desired = target.m_146892_().m_82546_(m_20182_()).m_82541_().m_82490_(kind.speed);
                m_20256_(m_20184_().m_82490_(0.86D).m_82549_(desired.m_82490_(0.14D)));
            }
        }

        Vec3 velocity = m_20184_();
        // Position advances by the raw velocity with no gravity or drag, so speed only changes
        // through steering.
        m_6034_(m_20185_() + velocity.f_82479_, m_20186_() + velocity.f_82480_, m_20189_() + velocity.f_82481_);
        faceVelocity();
        trail(level, kind);
        // Every fourth tick explosive kinds clear a radius-1 sphere; for other kinds radius 0
        // makes cutBlocks return at once.
        if (f_19797_ % 4 == 0) {
            cutBlocks(level, player, m_20182_(), kind.explosive ? 1 : 0);
        }

        boolean impactEntity = hitEntities(level, player, kind);
        BlockPos blockPos = m_20183_();
        BlockState blockState = level.m_8055_(blockPos);
        // A block stops the flight when its collision shape at the projectile's new block position
        // is not empty; air and other shapeless blocks let it pass.
        boolean impactBlock = !blockState.m_60812_(level, blockPos).m_83281_();
        if (impactEntity || impactBlock) {
            impact(level, player, kind);
            m_146870_();
        }
    }

    public GateProjectileKind projectileKind() {
        return GateProjectileKind.byId(f_19804_.m_135370_(PROJECTILE_TYPE));
    }

    /**
     * A fresh stack of the kind's item, marked Unbreakable, built for display.
     */
    public ItemStack renderStack() {
        ItemStack stack = new ItemStack(projectileKind().item.get());
        stack.m_41784_().m_128379_("Unbreakable", true);
        return stack;
    }

    private void setProjectileKind(GateProjectileKind kind) {
        f_19804_.m_135381_(PROJECTILE_TYPE, kind.id);
    }

    private Entity owner() {
        return ownerId == null ? null : m_9236_().m_46003_(ownerId);
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // The flag makes the report happen at most once even if removal runs again; client copies
        // never report.
        if (!m_9236_().f_46443_ && countedActive) {
            countedActive = false;
            FateGateProjectileSystem.onProjectileRemoved(ownerId);
        }
        super.m_142687_(reason);
    }

    /**
     * The hit set holds each target's UUID for the whole flight, so one projectile damages a
     * target once. Damage goes through LegendaryTrueDamageEvents with a player-attack source from
     * the owner. Knockback follows the flight direction plus 0.14 upward, and the hurt-marked flag
     * makes the new velocity reach the client. For example, with pierce 3 the third distinct
     * target ends the flight, while an explosive kind ends on its first hit.
     */
    private boolean hitEntities(ServerLevel level, ServerPlayer owner, GateProjectileKind kind) {
        // Players are only valid targets while the server allows PvP.
        boolean pvp = level.m_7654_().m_129799_();
        boolean impact = false;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(kind.hitRadius), LivingEntity::m_6084_)) {
            if (canHit(owner, target, pvp) && hit.add(target.m_20148_())) {
                LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269075_(owner), kind.damage);
                target.m_20256_(target.m_20184_()
                        .m_82549_(m_20184_().m_82541_().m_82490_(kind.knockback))
                        .m_82520_(0.0D, 0.14D, 0.0D));
                target.f_19864_ = true;
                if (kind == GateProjectileKind.DAINSLEIF) {
                    // Dainsleif hits also apply two effects at amplifier 1, lasting 160 and 80
                    // ticks (8 and 4 seconds at 20 ticks per second).
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 1, false, true, true));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, true, true));
                }
                level.m_8767_(kind.dust, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D,
                        target.m_20189_(), 14, 0.32D, 0.25D, 0.32D, 0.06D);
                impact = kind.explosive || hit.size() >= kind.pierce;
            }
        }
        return impact;
    }

    /**
     * Effects and sound play for every kind; only explosive kinds then deal area damage and cut
     * blocks.
     */
    private void impact(ServerLevel level, ServerPlayer owner, GateProjectileKind kind) {
        level.m_8767_(kind.dust, m_20185_(), m_20186_(), m_20189_(), kind.explosive ? 78 : 26, 0.65D, 0.45D, 0.65D, 0.12D);
        level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 16, 0.35D, 0.25D, 0.35D, 0.06D);
        level.m_5594_(null, m_20183_(), kind.explosive ? SoundEvents.f_11913_ : SoundEvents.f_11669_,
                SoundSource.PLAYERS, kind.explosive ? 1.0F : 0.65F, kind.explosive ? 0.85F : 1.55F);
        if (!kind.explosive) return;

        boolean pvp = level.m_7654_().m_129799_();
        // Area damage checks only canHit, not the hit set, so targets struck directly are hit
        // again by the explosion with a separate owner-built damage source.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(kind.explosionRadius), LivingEntity::m_6084_)) {
            if (!canHit(owner, target, pvp)) continue;
            LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269104_(owner, owner), kind.explosionDamage);
            Vec3 push = target.m_20182_().m_82546_(m_20182_());
            // Targets within 0.1 blocks of the center get damage but no push, since a near-zero
            // offset has no usable direction.
            if (push.m_82556_() > 0.01D) {
                target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_(1.05D)).m_82520_(0.0D, 0.20D, 0.0D));
                target.f_19864_ = true;
            }
        }
        // Radius 2 clears blocks whose centers lie within 2.55 of the impact point.
        cutBlocks(level, owner, m_20182_(), 2);
    }

    private void trail(ServerLevel level, GateProjectileKind kind) {
        level.m_8767_(kind.dust, m_20185_(), m_20186_(), m_20189_(), 3, 0.08D, 0.06D, 0.08D, 0.006D);
        if (f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 1, 0.035D, 0.035D, 0.035D, 0.0D);
        }
    }

    private static LivingEntity nearestTarget(ServerLevel level, ServerPlayer owner, Vec3 pos, double radius) {
        boolean pvp = level.m_7654_().m_129799_();
        LivingEntity best = null;
        // Starting from radius squared, a target only wins when it is strictly closer than radius
        // as a sphere; with radius 13 a target at a corner of the search cube, about 22.5 blocks
        // away, is skipped.
        double bestDistance = radius * radius;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(radius), LivingEntity::m_6084_)) {
            if (!canHit(owner, target, pvp)) continue;
            double distance = target.m_20238_(pos);
            if (distance < bestDistance) {
                best = target;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static boolean canHit(ServerPlayer owner, LivingEntity target, boolean pvp) {
        // Any living non-player other than the owner can be hit; players are hittable only when
        // pvp is true.
        return target != owner && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    private static void cutBlocks(ServerLevel level, ServerPlayer owner, Vec3 center, int radius) {
        // Stops when radius is 0 or less, when the NO_DESTRUCT rule is on, or when
        // WeaponBlockRules forbids the owner breaking blocks.
        if (radius <= 0 || level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT) || !WeaponBlockRules.canBreakBlocks(owner)) return;
        BlockPos base = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -radius, -radius), base.m_7918_(radius, radius, radius))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_)) continue;
            // Skips blocks with negative destroy speed, as well as cube corners whose centers lie
            // more than radius + 0.55 from the center.
            if (state.m_60800_(level, pos) < 0.0F || Vec3.m_82512_(pos).m_82554_(center) > radius + 0.55D) continue;
            // Flag 3 updates neighbours and sends the change to clients; the block is set straight
            // to air, so nothing drops.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    private void faceVelocity() {
        Vec3 velocity = m_20184_();
        // Keeps the last rotation when almost still, since the angles aren't defined for a zero
        // vector.
        if (velocity.m_82556_() < 1.0E-3D) return;
        double horizontal = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        // The angles come from atan2 in degrees: velocity (0, 0, 1) gives yaw 0, and (1, 0, 0)
        // gives yaw -90.
        m_146922_((float) (Mth.m_14136_(velocity.f_82481_, velocity.f_82479_) * 57.2957763671875D) - 90.0F);
        m_146926_((float) -(Mth.m_14136_(velocity.f_82480_, horizontal) * 57.2957763671875D));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Integers missing from the tag read as 0, and a missing Owner leaves ownerId null, which
        // discards the projectile on its first server tick.
        if (tag.m_128403_("Owner")) ownerId = tag.m_128342_("Owner");
        setProjectileKind(GateProjectileKind.byId(tag.m_128451_("ProjectileKind")));
        maxAge = tag.m_128451_("MaxAge");
        delay = tag.m_128451_("Delay");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
        tag.m_128405_("ProjectileKind", projectileKind().id);
        tag.m_128405_("MaxAge", maxAge);
        tag.m_128405_("Delay", delay);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so clients can create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
