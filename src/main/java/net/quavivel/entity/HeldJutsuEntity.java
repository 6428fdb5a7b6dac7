/*
 * A base for jutsu held in the caster's hand. Each server tick it moves to a point in front of the
 * caster's right side, then looks for a target: first along the caster's view when a main-hand
 * swing has just begun, otherwise among living things touching its box. The first target found
 * gets the subclass's strike and the jutsu is removed, so it hits once. It is also removed when
 * its caster is gone or dead, or when its age passes the subclass lifetime. Owner and power are
 * synced, and the owner is found again after a reload through its saved UUID.
 */
package net.quavivel.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A jutsu formed in the caster's right hand (Rasengan, Chidori): it rides along in front of the hand, strikes the
 * first living thing it touches or the one the caster swings at within reach, and fades after its lifetime.
 */
public abstract class HeldJutsuEntity extends Entity {
    /**
     * Network id of the caster, -1 when unset. It is not saved, so after a reload getOwner falls
     * back to the UUID.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(HeldJutsuEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced so that every side sizes the box the same way, at 0.3 × power on each side. For
     * example, power 2 gives a 0.6 box.
     */
    private static final EntityDataAccessor<Float> POWER =
            SynchedEntityData.m_135353_(HeldJutsuEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Length in blocks of the look segment that a new swing is tested along.
     */
    private static final double SWING_REACH = 3.5;

    /**
     * Cached caster, refreshed by getOwner whenever it is null or has been removed.
     */
    @Nullable
    private LivingEntity owner;
    @Nullable
    private UUID ownerUUID;
    /**
     * Holds whether the main hand was swinging on the previous tick, so that the look search runs
     * only on the tick a swing starts.
     */
    private boolean ownerWasSwinging;

    protected HeldJutsuEntity(EntityType<? extends HeldJutsuEntity> type, Level level) {
        super(type, level);
        // Both constructors pass through here, so these two flags hold for every instance,
        // including ones made from the type alone.
        this.f_19794_ = true;
        m_20242_(true);
    }

    protected HeldJutsuEntity(EntityType<? extends HeldJutsuEntity> type, LivingEntity caster, float power) {
        this(type, caster.m_9236_());
        this.owner = caster;
        this.ownerUUID = caster.m_20148_();
        f_19804_.m_135381_(OWNER_ID, caster.m_19879_());
        f_19804_.m_135381_(POWER, power);
        // Runs after POWER is set so the box takes the power-based size, and before followHand,
        // which centres the box using that height.
        m_6210_();
        followHand(caster);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(OWNER_ID, -1);
        f_19804_.m_135372_(POWER, 1.0F);
    }

    /** Ticks the jutsu lasts in the hand. */
    protected abstract int getLifetime();

    /** What the jutsu does to the one it strikes. */
    protected abstract void strike(LivingEntity target, LivingEntity caster);

    @Nullable
    public Entity getOwner() {
        // The cached owner is used while it has not been removed. Otherwise it is looked up by
        // synced id, then, on the server only, by UUID. A found entity that is not living clears
        // the cache and yields null.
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

    public float getPower() {
        return f_19804_.m_135370_(POWER);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20398_(0.3F * getPower(), 0.3F * getPower());
    }

    private void followHand(Entity caster) {
        Vec3 look = caster.m_20154_();
        // Yaw is in degrees and is converted to radians for the trigonometry below.
        float yaw = caster.m_146908_() * ((float) Math.PI / 180F);
        // The right hand: forward along the look, a little to the caster's right, at chest height.
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw)).m_82490_(0.35);
        // For yaw 0 the side offset is (-0.35, 0, 0). The hand point is 0.6 along the look from
        // the caster's position, raised by the 0.55 height fraction.
        Vec3 hand = new Vec3(caster.m_20185_(), caster.m_20227_(0.55), caster.m_20189_()).m_82549_(look.m_82490_(0.6)).m_82549_(right);
        // Half the jutsu's own height is subtracted so its box is centred on the hand point
        // instead of resting on it. It also takes the caster's yaw and pitch.
        m_7678_(hand.f_82479_, hand.f_82480_ - m_20206_() * 0.5, hand.f_82481_, caster.m_146908_(), caster.m_146909_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All hit logic is server-side.
        if (m_9236_().m_5776_()) {
            return;
        }
        Entity caster = getOwner();
        // Removed when the caster can't be found, is not living, or is dead, or once age exceeds
        // the lifetime. With a lifetime of 200 it is gone on tick 201.
        if (!(caster instanceof LivingEntity living) || !living.m_6084_() || f_19797_ > getLifetime()) {
            m_146870_();
            return;
        }
        followHand(living);
        boolean swinging = living.f_20911_ && living.f_20912_ == InteractionHand.MAIN_HAND;
        // This is edge detection: the look search runs only on the first tick of a main-hand
        // swing, so one swing gives one search.
        LivingEntity target = swinging && !ownerWasSwinging ? findSwingTarget(living) : null;
        // Stored before any target handling so the next tick compares against this one.
        ownerWasSwinging = swinging;
        if (target == null) {
            // Fallback when there is no swing target: anything whose box meets this box grown by
            // 0.3. The target is the first in the list the level returns, not the nearest.
            AABB touch = m_20191_().m_82400_(0.3);
            target = m_9236_().m_6443_(LivingEntity.class, touch, e -> e != living && e.m_6084_() && !e.m_20365_(living))
                    .stream().findFirst().orElse(null);
        }
        if (target != null) {
            // Strike, then removal, so each jutsu lands at most one strike.
            strike(target, living);
            m_146870_();
        }
    }

    /** The nearest living thing the caster looks at within reach. */
    @Nullable
    private LivingEntity findSwingTarget(LivingEntity caster) {
        Vec3 eyes = caster.m_20299_(1.0F);
        Vec3 end = eyes.m_82549_(caster.m_20154_().m_82490_(SWING_REACH));
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // Candidates come from the segment's bounding box grown by 1. Each one's own box, grown by
        // 0.3, must then actually be crossed by the segment.
        for (LivingEntity candidate : m_9236_().m_6443_(LivingEntity.class, new AABB(eyes, end).m_82400_(1.0),
                e -> e != caster && e.m_6084_() && !e.m_20365_(caster))) {
            Vec3 point = candidate.m_20191_().m_82400_(0.3).m_82371_(eyes, end).orElse(null);
            // Compared by squared distance from the eyes, so a target crossed at 2 blocks (4)
            // beats one at 3 blocks (9).
            if (point != null && point.m_82557_(eyes) < bestDistance) {
                bestDistance = point.m_82557_(eyes);
                best = candidate;
            }
        }
        return best;
    }

    /** Pushes the struck one away along the caster's look. */
    protected static void knockAlongLook(LivingEntity target, LivingEntity caster, double strength) {
        // Adds to the current velocity rather than replacing it: the look times strength, plus 0.2
        // upward. For example, a level look with strength 1.5 adds 1.5 horizontally and 0.2 up.
        target.m_20256_(target.m_20184_().m_82549_(caster.m_20154_().m_82490_(strength)).m_82520_(0.0, 0.2, 0.0));
        // Marks the velocity as changed so the push reaches clients.
        target.f_19864_ = true;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A save without the owner key leaves ownerUUID unchanged.
        if (tag.m_128403_("OwnerUUID")) {
            ownerUUID = tag.m_128342_("OwnerUUID");
        }
        // Power reads as 0 if the key is missing, which gives a zero-size box.
        f_19804_.m_135381_(POWER, tag.m_128457_("Power"));
        // Age is restored so the lifetime keeps counting across a reload instead of starting over.
        f_19797_ = tag.m_128451_("Age");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.m_128362_("OwnerUUID", ownerUUID);
        }
        tag.m_128350_("Power", getPower());
        tag.m_128405_("Age", f_19797_);
    }
}
