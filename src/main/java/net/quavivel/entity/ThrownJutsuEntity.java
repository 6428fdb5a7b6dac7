/*
 * A base for jutsu that are formed and then thrown. The subclass calls tickFlight each server
 * tick. That method holds the body at the subclass's held position until the form ticks pass, then
 * launches it along the caster's look and moves it one motion step per tick. Each step is tested
 * with JutsuFlight.trace; a hit on an entity or block, or running past the flight limit, moves it
 * to that point and calls land. Size, phase, flight count, motion and owner UUID are saved, so a
 * reload resumes the same phase.
 */
package net.quavivel.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A jutsu that is first formed by its caster (held at a spot the subclass picks), then thrown along the caster's
 * look; it flies straight until it meets an entity or a block, or its flight time runs out, and then lands its blow.
 */
public abstract class ThrownJutsuEntity extends Entity {
    /**
     * Network id of the caster, -1 when unset. It is not saved, so getOwner uses the UUID after a
     * reload.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(ThrownJutsuEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced scale; the box is 0.5 × size on each side.
     */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.m_135353_(ThrownJutsuEntity.class, EntityDataSerializers.f_135029_);

    @Nullable
    private LivingEntity owner;
    @Nullable
    private UUID ownerUUID;
    /**
     * Counts only missed flight steps after the throw; the entity's age plays no part in it.
     */
    private int flightTicks;
    /**
     * False while forming and true from the throw on; it chooses which half of tickFlight runs.
     */
    private boolean thrown;

    protected ThrownJutsuEntity(EntityType<? extends ThrownJutsuEntity> type, Level level) {
        super(type, level);
        // Both constructors pass through here, so these flags hold for every instance.
        this.f_19794_ = true;
        m_20242_(true);
    }

    protected ThrownJutsuEntity(EntityType<? extends ThrownJutsuEntity> type, LivingEntity caster, float size) {
        this(type, caster.m_9236_());
        this.owner = caster;
        this.ownerUUID = caster.m_20148_();
        f_19804_.m_135381_(OWNER_ID, caster.m_19879_());
        f_19804_.m_135381_(SIZE, size);
        // Sizes the box from SIZE before heldPosition is called. Subclass fields are not yet
        // assigned at this point, so heldPosition may rely on the caster and getSize only.
        m_6210_();
        m_146884_(heldPosition(caster));
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(OWNER_ID, -1);
        f_19804_.m_135372_(SIZE, 1.0F);
    }

    /** Ticks the caster holds it before the throw. */
    protected abstract int getFormTicks();

    protected abstract float getThrowSpeed();

    protected abstract int getMaxFlightTicks();

    /** Where the caster holds it while forming. */
    protected abstract Vec3 heldPosition(LivingEntity caster);

    /** The blow where it lands; {@code struck} is the entity it flew into, if any. */
    protected abstract void land(@Nullable Entity struck, @Nullable LivingEntity caster);

    @Nullable
    public Entity getOwner() {
        // The cached owner is used while it has not been removed, then the synced id, then, on the
        // server only, the UUID. A result that is not living yields null.
        if (owner != null && !owner.m_213877_()) {
            return owner;
        }
        Entity found = m_9236_().m_6815_(f_19804_.m_135370_(OWNER_ID));
        if (found == null && ownerUUID != null && m_9236_() instanceof ServerLevel server) {
            found = server.m_8791_(ownerUUID);
        }
        owner = found instanceof LivingEntity living ? living : null;
        return owner;
    }

    public float getSize() {
        return f_19804_.m_135370_(SIZE);
    }

    public int getTicksAlive() {
        return f_19797_;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20398_(0.5F * getSize(), 0.5F * getSize());
    }

    /** Server side: hold while forming (the caster must live), throw, fly, land. */
    protected void tickFlight() {
        Entity caster = getOwner();
        // Null when the caster is missing, not living, or dead. Forming needs a caster; flight
        // does not.
        LivingEntity livingCaster = caster instanceof LivingEntity living && living.m_6084_() ? living : null;
        if (!thrown) {
            // If the caster dies or vanishes while forming, the jutsu is removed without a blow.
            if (livingCaster == null) {
                m_146870_();
                return;
            }
            m_146884_(heldPosition(livingCaster));
            // Thrown on the first tick the age reaches the form ticks, for example tick 30 for the
            // Tailed Beast Bomb. The motion is the look at that tick times the throw speed.
            if (f_19797_ >= getFormTicks()) {
                thrown = true;
                m_20256_(livingCaster.m_20154_().m_82490_(getThrowSpeed()));
            }
            return;
        }
        // Skips the caster, dead entities and other thrown jutsu, so two of these never collide.
        // With no caster, only the caster-related checks drop out.
        HitResult hit = JutsuFlight.trace(this, 0.3, e -> e != caster && e.m_6084_() && !(e instanceof ThrownJutsuEntity)
                && (caster == null || !e.m_20365_(caster)));
        // The counter advances only on a miss. With limit 100 and speed 1.5, the body moves on 100
        // missed ticks and lands in the air at the end of step 101, about 151.5 blocks out.
        if (hit.m_6662_() != HitResult.Type.MISS || ++flightTicks > getMaxFlightTicks()) {
            // For a miss this is the end of the step; for a hit, the contact point.
            m_146884_(hit.m_82450_());
            land(hit instanceof EntityHitResult entityHit ? entityHit.m_82443_() : null, livingCaster);
            return;
        }
        // Position is advanced here directly, one motion step per tick.
        m_146884_(m_20182_().m_82549_(m_20184_()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("OwnerUUID")) {
            ownerUUID = tag.m_128342_("OwnerUUID");
        }
        f_19804_.m_135381_(SIZE, tag.m_128457_("Size"));
        thrown = tag.m_128471_("Thrown");
        flightTicks = tag.m_128451_("FlightTicks");
        // Motion is restored so a thrown body keeps flying on its old line after a reload.
        m_20256_(new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ")));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.m_128362_("OwnerUUID", ownerUUID);
        }
        tag.m_128350_("Size", getSize());
        tag.m_128379_("Thrown", thrown);
        tag.m_128405_("FlightTicks", flightTicks);
        tag.m_128347_("MotionX", m_20184_().f_82479_);
        tag.m_128347_("MotionY", m_20184_().f_82480_);
        tag.m_128347_("MotionZ", m_20184_().f_82481_);
    }
}
