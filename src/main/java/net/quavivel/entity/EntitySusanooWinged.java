/*
 * Defines a winged susanoo entity that a living owner summons and that can be ridden, fly, swing a
 * sword and fire magatama projectiles, with GeckoLib looping one idle animation. Server-side state
 * is pushed into synced entity data: wing progress, sword visibility, arm swinging, per-tick
 * horizontal displacement, head yaw and the game time of the last hit. The client reads this state
 * back through the getters. Each tick records the position, advances the wing animation and then
 * runs the base tick. During that tick the ridden movement picks wing extension or retraction,
 * overrides flight velocity and publishes the displacement since the recorded position. A
 * projectile is held in bulletEntity from creation until it is shot or killed, and removal or
 * death discards it.
 */
package net.quavivel.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Holder for the nested entity class; the private constructor at the end keeps it from being
 * instantiated.
 */
public class EntitySusanooWinged {

    public static class EntityCustom extends EntitySusanooBase implements GeoEntity {

        private static final RawAnimation WINGED_IDLE = RawAnimation.begin().thenLoop("idle");
        /**
         * Wing extension as a fraction from 0 to 1, written only by setWingSwingProgress.
         */
        private static final EntityDataAccessor<Float> WINGSWING = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Boolean> SWINGING_ARMS = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
        private static final EntityDataAccessor<Boolean> SHOW_SWORD = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
        private static final EntityDataAccessor<Float> MOTION_X = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> MOTION_Z = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> HEAD_YAW = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135029_);
        /**
         * Game time of the most recent accepted hit; the default of 0 means no hit yet.
         */
        private static final EntityDataAccessor<Integer> IMPACT_TICK = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
        private static final UUID SWORD_ATTACK_UUID = UUID.fromString("8db16020-1822-48e2-b3d5-8ab0a8267914");
        /**
         * MULTIPLY_TOTAL scales the final attack damage by 1 + 1.2, so 10 becomes 22; the fixed
         * UUID lets setShowSword remove it before re-adding so it never stacks.
         */
        private static final AttributeModifier SWORD_ATTACK = new AttributeModifier(
                SWORD_ATTACK_UUID,
                "susanoo.swordAttackDamage",
                1.2,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        );

        /**
         * At most one of these two flags is true, since extendWings and retractWings each clear
         * the other.
         */
        private boolean wingExtending;
        private boolean wingRetracting;
        /**
         * Wing progress in ticks from 0 to getWingSwingAnimationEnd(); saved to and loaded from
         * NBT.
         */
        private int wingSwingProgressInt;
        /**
         * Projectile charged but not yet fired; null when none exists, and set back to null after
         * each shot or kill.
         */
        private EntitySusanooClothed.EntityMagatama bulletEntity;
        /**
         * Position at the start of m_8119_, so m_7023_ can publish how far the entity moved during
         * the tick.
         */
        private double lastX;
        private double lastZ;

        private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

        /**
         * Used when built from its type alone, with no owner, so none of the owner-based attribute
         * changes below apply.
         */
        public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
            super(type, world);
            this.m_6210_();
            this.m_274367_(this.m_20206_() / 3F);
            this.chakraUsage = 90;
        }

        public EntityCustom(Level world) {
            this(ModEntities.SUSANOO_WINGED.get(), world);
        }

        /**
         * Attribute bases are adjusted before health is set, so the health set at the end already
         * sees the raised maximum.
         */
        public EntityCustom(LivingEntity owner) {
            super(ModEntities.SUSANOO_WINGED.get(), owner);

            AttributeInstance movementSpeed = m_21051_(Attributes.f_22279_);
            AttributeInstance maxHealth = m_21051_(Attributes.f_22276_);
            AttributeInstance attackDamage = m_21051_(Attributes.f_22281_);

            if (movementSpeed != null) {
                // Every owner gets +0.5 added to the movement speed base.
                movementSpeed.m_22100_(movementSpeed.m_22115_() + 0.5D);
            }

            // Non-player owners get flat boosts: +860 to the max health base and +80 to the attack
            // base.
            if (!(owner instanceof Player)) {
                if (maxHealth != null) {
                    maxHealth.m_22100_(maxHealth.m_22115_() + 860);
                }
                if (attackDamage != null) {
                    attackDamage.m_22100_(attackDamage.m_22115_() + 80);
                }
                m_21530_();
            } else {
                if (attackDamage != null) {
                    // Player owners have the attack base replaced rather than raised, scaled from
                    // playerXp: 5000 gives 15.0.
                    attackDamage.m_22100_(playerXp * 0.003);
                }
            }

            if (maxHealth != null && owner instanceof Player) {
                // Checked separately from the branch above and multiplies the current base: a base
                // of 20 becomes 880.
                maxHealth.m_22100_(maxHealth.m_22115_() * 44);
            }

            // Runs after all attribute edits so the value read from m_21233_ includes them.
            this.m_21153_(this.m_21233_());
            this.chakraUsage = 90;
            this.m_274367_(this.m_20206_() / 3F);
            this.m_6210_();
        }

        public static AttributeSupplier.Builder createAttributes() {
            return EntitySusanooBase.createAttributes();
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            // A single controller with a 5-tick transition that always plays the looping idle
            // animation.
            controllers.add(new AnimationController<>(this, "susanoo_winged", 5, state -> state.setAndContinue(WINGED_IDLE)));
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return this.geckoCache;
        }

        @Override
        protected void m_8097_() {
            // The base class registers its own synced values first; these add the ones this class
            // owns.
            super.m_8097_();
            this.f_19804_.m_135372_(WINGSWING, 0F);
            this.f_19804_.m_135372_(SWINGING_ARMS, false);
            this.f_19804_.m_135372_(SHOW_SWORD, false);
            this.f_19804_.m_135372_(MOTION_X, 0F);
            this.f_19804_.m_135372_(MOTION_Z, 0F);
            this.f_19804_.m_135372_(HEAD_YAW, 0F);
            this.f_19804_.m_135372_(IMPACT_TICK, 0);
        }

        @Override
        public EntityDimensions m_6972_(Pose pose) {
            // Size is fixed at 6.4 by 16 for every pose.
            return EntityDimensions.m_20398_(6.4F, 16F);
        }

        @Override
        public boolean shouldShowSword() {
            return this.f_19804_.m_135370_(SHOW_SWORD);
        }

        @Override
        public void setShowSword(boolean show) {
            // The early return stops repeated calls from adding or subtracting 15 chakra more than
            // once, so 90 goes to 105 when shown and back to 90 when hidden.
            if (show == this.f_19804_.m_135370_(SHOW_SWORD)) {
                return;
            }

            AttributeInstance attackDamage = m_21051_(Attributes.f_22281_);
            if (attackDamage != null) {
                if (show) {
                    // Removing by UUID first keeps the modifier from being applied twice.
                    attackDamage.m_22120_(SWORD_ATTACK_UUID);
                    attackDamage.m_22118_(SWORD_ATTACK);
                    this.chakraUsage += 15;
                } else {
                    attackDamage.m_22120_(SWORD_ATTACK_UUID);
                    this.chakraUsage -= 15;
                }
            }

            // The flag is set even when the attack attribute is missing, in which case chakraUsage
            // stays unchanged.
            this.f_19804_.m_135381_(SHOW_SWORD, show);
        }

        public boolean isSwingingArms() {
            return this.f_19804_.m_135370_(SWINGING_ARMS);
        }

        @Override
        public void m_21561_(boolean swinging) {
            // Stored in synced data so the client sees the arm swing started by createBullet and
            // stopped on shot or kill.
            this.f_19804_.m_135381_(SWINGING_ARMS, swinging);
        }

        public float getWingSwingProgress() {
            return this.f_19804_.m_135370_(WINGSWING);
        }

        private void setWingSwingProgress(float wingSwingProgress) {
            this.f_19804_.m_135381_(WINGSWING, wingSwingProgress);
        }

        public Vec3 getMotionXZ() {
            // Y is always 0; X and Z are the per-tick displacement written at the end of m_7023_.
            return new Vec3(this.f_19804_.m_135370_(MOTION_X), 0D, this.f_19804_.m_135370_(MOTION_Z));
        }

        public float getHeadYaw() {
            return this.f_19804_.m_135370_(HEAD_YAW);
        }

        /**
         * This fades linearly from 1 to 0 over 12 ticks after the last synced hit. Example: a hit
         * at tick 100, read at tick 106, gives 0.5. A tick value of 0 or less means no glow. The
         * tick is the level's game time, which client and server share.
         */
        public float getSusanooImpactGlow(float partialTick) {
            int impactTick = this.f_19804_.m_135370_(IMPACT_TICK);
            if (impactTick <= 0) {
                return 0.0F;
            }

            // partialTick adds the fraction of the current tick for a smooth fade; the clamp
            // covers ages beyond 12 ticks.
            float age = this.m_9236_().m_46467_() - impactTick + partialTick;
            return Mth.m_14036_(1.0F - (age / 12.0F), 0.0F, 1.0F);
        }

        private void setMotionXZ(float x, float z, float headYaw) {
            this.f_19804_.m_135381_(MOTION_X, x);
            this.f_19804_.m_135381_(MOTION_Z, z);
            this.f_19804_.m_135381_(HEAD_YAW, headYaw);
        }

        @Override
        public double m_6048_() {
            return 14D;
        }

        @Override
        protected double getMeleeReachDistance() {
            // Reach is 14 without the sword and 16 with it.
            return 14D + (this.shouldShowSword() ? 2D : 0D);
        }

        @Override
        protected double getMotionClampLimit() {
            // The limit doubles to 0.9 whenever m_20096_ is false, the same condition that extends
            // the wings.
            return this.m_20096_() ? 0.45D : 0.9D;
        }

        @Override
        public float getSusanooProjectileScale() {
            return 4.0F;
        }

        @Override
        public double getSusanooRangedChakraCost() {
            return 80D;
        }

        @Override
        public float getSusanooProjectileSpeed() {
            return 1.25F;
        }

        /*
         * Returns the ticks at which the wing extending or retracting should be capped.
         */
        protected int getWingSwingAnimationEnd() {
            return 60;
        }

        /*
         * Starts animating the wing extension.
         */
        protected void extendWings() {
            this.wingRetracting = false;
            this.wingExtending = true;
        }

        /*
         * Starts animating the wing retraction.
         */
        protected void retractWings() {
            this.wingExtending = false;
            this.wingRetracting = true;
        }

        /**
         * Extending and retracting are mutually exclusive (see extendWings and retractWings).
         * Progress stays in 0..end and is synced as a fraction, so 30 out of 60 reads as 0.5.
         */
        protected void updateWingSwing() {
            // end must not be zero, because the progress is divided by it when published.
            int end = this.getWingSwingAnimationEnd();

            if (this.wingExtending) {
                this.wingSwingProgressInt++;

                if (this.wingSwingProgressInt >= end) {
                    this.wingSwingProgressInt = end;
                    this.wingExtending = false;
                }
            }

            if (this.wingRetracting) {
                this.wingSwingProgressInt--;

                if (this.wingSwingProgressInt <= 0) {
                    this.wingSwingProgressInt = 0;
                    this.wingRetracting = false;
                }
            }

            // Published every tick even when idle, so 30 ticks into a 60-tick span syncs as 0.5.
            this.setWingSwingProgress((float) this.wingSwingProgressInt / end);
        }

        @Override
        public void m_7023_(Vec3 vec) {
            LivingEntity rider = this.m_6688_();

            // The flight steering below applies only while ridden with a controlling rider;
            // otherwise plain base movement runs.
            if (this.m_20160_() && rider != null) {
                boolean wantsForward = rider.f_20902_ > 0F;
                boolean wantsStrafe = Math.abs(rider.f_20900_) > 0.01F;
                // Cleared every tick in both branches and again on removal.
                this.m_20242_(false);
                if ((!this.m_20096_() || rider.m_146909_() < 0F) && wantsForward) {
                    // Lift comes from the rider's m_146909_: -30 gives 0.667 and adds about 0.147
                    // to vertical velocity, while -90 is capped at 0.75 and adds 0.165.
                    double lift = Mth.m_14008_(-rider.m_146909_() / 45.0D, -0.65D, 0.75D);
                    this.m_20256_(this.m_20184_().m_82520_(0D, lift * 0.22D, 0D));
                }
                // Chosen each tick before base movement, so updateWingSwing in the next tick
                // follows the latest ground state.
                if (!this.m_20096_()) {
                    this.extendWings();
                } else {
                    this.retractWings();
                }

                // Base movement runs first; the airborne branch then overwrites horizontal
                // velocity with the rider's steering.
                super.m_7023_(vec);

                if (!this.m_20096_() && (wantsForward || wantsStrafe)) {
                    // The heading from the rider's m_146908_ is flattened to the XZ plane, and the
                    // length check avoids normalizing a zero vector.
                    Vec3 forward = Vec3.m_82498_(0F, rider.m_146908_()).m_82542_(1.0D, 0D, 1.0D);
                    if (forward.m_82556_() > 1.0E-6D) {
                        forward = forward.m_82541_();
                        // Perpendicular to forward in the XZ plane, so strafe input moves
                        // sideways.
                        Vec3 strafe = new Vec3(forward.f_82481_, 0D, -forward.f_82479_);
                        // Strafe counts at 75%. With full forward and strafe the length is 1.25,
                        // which is normalized back to 1 so diagonal flight is no faster.
                        Vec3 input = forward.m_82490_(rider.f_20902_).m_82549_(strafe.m_82490_(rider.f_20900_ * 0.75));

                        if (input.m_82556_() > 1.0D) {
                            input = input.m_82541_();
                        }

                        Vec3 motion = this.m_20184_();
                        double flightSpeed = 0.82D;
                        // Horizontal velocity is replaced, not added to, at 0.82 per unit of
                        // input; vertical velocity is kept.
                        motion = new Vec3(input.f_82479_ * flightSpeed, motion.f_82480_, input.f_82481_ * flightSpeed);

                        if (wantsForward) {
                            double pitchLift = Mth.m_14008_(-rider.m_146909_() / 45.0D, -0.65D, 0.75D);
                            // Within 8 degrees of level the descent is only capped at -0.02.
                            // Otherwise a pitch of 45 yields -0.65 and adds -0.052, clamped to
                            // -0.65..0.75.
                            if (Math.abs(rider.m_146909_()) < 8.0F) {
                                motion = new Vec3(motion.f_82479_, Math.max(motion.f_82480_, -0.02D), motion.f_82481_);
                            } else {
                                motion = new Vec3(motion.f_82479_, Mth.m_14008_(motion.f_82480_ + (pitchLift * 0.08D), -0.65D, 0.75D), motion.f_82481_);
                            }
                        }

                        this.m_20256_(motion);
                        // Zeroed on every tick this steering applies.
                        this.f_19789_ = 0F;
                    }
                }
            } else {
                this.m_20242_(false);
                super.m_7023_(vec);
            }

            // Displacement is measured from lastX/lastZ, recorded in m_8119_ before this runs, and
            // published with f_20885_ for the client.
            this.setMotionXZ((float) (this.m_20185_() - this.lastX), (float) (this.m_20189_() - this.lastZ), this.f_20885_);
        }

        @Override
        protected void showHeldWeapons() {
            super.showHeldWeapons();
            LivingEntity owner = this.getOwnerPlayer();
            // Both checks look only at the owner's main hand; a null owner counts as holding
            // neither.
            boolean ownerHoldingTotsuka = owner != null && owner.m_21205_().m_150930_(ModItems.TOTSUKA_SWORD.get());
            boolean ownerHoldingChokuto = owner != null && owner.m_21205_().m_150930_(ModItems.CHOKUTO.get());

            if (ownerHoldingTotsuka) {
                ItemStack susanooHeld = this.m_21205_();
                if (!susanooHeld.m_150930_(ModItems.TOTSUKA_SWORD.get())) {
                    // A one-item copy is equipped and the owner's own stack is left untouched;
                    // this only happens when the susanoo isn't already holding the Totsuka.
                    ItemStack copy = owner.m_21205_().m_41777_();
                    copy.m_41764_(1);
                    this.m_8061_(EquipmentSlot.MAINHAND, copy);
                }
                // With the Totsuka equipped the separate sword display and its damage modifier are
                // turned off.
                this.setShowSword(false);
                return;
            }

            // Without the Totsuka the main hand is emptied, and the sword display follows whether
            // the owner holds a chokuto.
            if (!this.m_21205_().m_41619_()) {
                this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            }
            this.setShowSword(ownerHoldingChokuto);
        }

        @Override
        public void m_6504_(LivingEntity target, float range) {
            if (this.bulletEntity == null) {
                this.createBullet(this.getSusanooProjectileScale());
            }

            // Aim runs from the projectile's current position, not the entity's, to the target's
            // point from m_20299_(1F).
            Vec3 direction = target.m_20299_(1F).m_82546_(this.bulletEntity.m_20182_());
            this.attackEntityRanged(direction.f_82479_, direction.f_82480_, direction.f_82481_);
        }

        @Override
        public void attackEntityRanged(double deltaX, double deltaY, double deltaZ) {
            if (this.bulletEntity == null) {
                this.createBullet(this.getSusanooProjectileScale());
            }

            // Fired at getSusanooProjectileSpeed (1.25) with zero spread.
            this.bulletEntity.shoot(
                    deltaX,
                    deltaY,
                    deltaZ,
                    this.getSusanooProjectileSpeed(),
                    0F,
                    true
            );
            // Forgetting the bullet after firing makes the next attack spawn a new one instead of
            // reusing the one in flight.
            this.bulletEntity = null;
            this.m_21561_(false);
        }

        @Override
        public void createBullet(float scale) {
            // Arm swinging is set on both sides, but only the server spawns or changes the
            // projectile.
            this.m_21561_(true);

            if (this.m_9236_().m_5776_()) {
                return;
            }

            // A live bullet is reused and only its scale is updated when different; a missing or
            // dead one is replaced.
            if (this.bulletEntity == null || !this.bulletEntity.m_6084_()) {
                this.bulletEntity = new EntitySusanooClothed.EntityMagatama(this, this.getFlameColor(), scale);
                this.m_9236_().m_7967_(this.bulletEntity);
            } else if (this.bulletEntity.getEntityScale() != scale) {
                this.bulletEntity.setEntityScale(scale);
            }
        }

        @Override
        public void killBullet() {
            if (this.bulletEntity != null) {
                // Clearing the reference afterwards keeps a discarded bullet from being fired
                // later.
                this.bulletEntity.m_146870_();
                this.bulletEntity = null;
            }

            this.m_21561_(false);
        }

        @Override
        public void m_8119_() {
            // Recorded before the base tick, during which m_7023_ measures movement from here.
            this.lastX = this.m_20185_();
            this.lastZ = this.m_20189_();
            // Runs before the base tick, so it acts on the flags set by the previous tick's
            // movement.
            this.updateWingSwing();
            LivingEntity owner = this.getOwnerPlayer();
            super.m_8119_();

            // Stops if the entity was removed during the base tick.
            if (this.m_213877_()) {
                return;
            }

            // A mob owner's susanoo takes over the owner's target once per second
            if (!this.m_9236_().m_5776_() && !this.m_20159_() && owner instanceof Mob mob && this.f_19797_ % 20 == 0) {
                this.m_6710_(mob.m_5448_());
            }

            if (this.m_9236_().m_5776_()) {
                // Aura particles are cosmetic and spawned only on the client.
                this.spawnSusanooAuraParticles();
            }

            // Hurt counters are zeroed every tick on both sides.
            this.clearSusanooHurtFlash();
        }

        private void spawnSusanooAuraParticles() {
            // Runs on even values of f_19797_ only, halving the particle rate.
            if ((this.f_19797_ & 1) != 0) {
                return;
            }

            int color = this.getFlameColor();
            float impact = this.getSusanooImpactGlow(0F);
            // Alpha runs from 112 with no glow to 208 at full glow; the clamp caps it at 220.
            int alpha = Mth.m_14045_(112 + (int) (impact * 96), 0, 220);
            // Keeps the flame color's RGB and replaces its top byte with the computed alpha.
            int auraColor = (color & 0x00FFFFFF) | (alpha << 24);
            int count = 9;
            int scale = 32 + (int) (impact * 8);
            // With a width of 6.4 the radius is about 4.99, and particles land between 55% and
            // 100% of it.
            double radius = this.m_20205_() * 0.78D;

            for (int i = 0; i < count; i++) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2D;
                double dist = radius * (0.55D + (this.f_19796_.m_188500_() * 0.45D));
                double x = this.m_20185_() + Math.cos(angle) * dist;
                // Height is spread from 0.4 above the base over 90% of the entity height.
                double y = this.m_20186_() + 0.4D + (this.f_19796_.m_188500_() * (this.m_20206_() * 0.9D));
                double z = this.m_20189_() + Math.sin(angle) * dist;
                // Outward drift of 0.008 to 0.018 per tick along the spawn angle.
                double speed = 0.008D + (this.f_19796_.m_188500_() * 0.010D);

                Particles.spawnParticleCosmetic(
                        this.m_9236_(),
                        Particles.Types.SUSANOO_AURA,
                        x,
                        y,
                        z,
                        1,
                        0D,
                        0D,
                        0D,
                        Math.cos(angle) * speed,
                        0.016D + (impact * 0.014D),
                        Math.sin(angle) * speed,
                        auraColor,
                        scale,
                        22 + this.f_19796_.m_188503_(12),
                        240
                );
            }
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // Only damage that the base class accepts starts the impact glow.
            boolean hurt = super.m_6469_(source, amount);
            if (hurt) {
                this.onSusanooImpact();
            }

            return hurt;
        }

        @Override
        public void m_7822_(byte state) {
            // State 2 never reaches super; it only clears the hurt counters.
            if (state == 2) {
                this.clearSusanooHurtFlash();
                return;
            }

            super.m_7822_(state);
        }

        @Override
        protected SoundEvent m_7975_(DamageSource damageSource) {
            return ModSounds.SUSANOO_GUARD_IMPACT.get();
        }

        private void onSusanooImpact() {
            this.clearSusanooHurtFlash();

            if (!this.m_9236_().m_5776_()) {
                // Written only on the server, as game time cast to int, and reaches the client
                // through synced data.
                this.f_19804_.m_135381_(IMPACT_TICK, (int) this.m_9236_().m_46467_());
            }
        }

        private void clearSusanooHurtFlash() {
            // Zeroed on every tick, on each accepted hit and on state 2.
            this.f_20916_ = 0;
            this.f_20917_ = 0;
        }

        private void returnTotsukaToOwner() {
            if (!this.m_9236_().m_5776_()) {
                // Only empties this entity's main hand and hides the sword; the owner's stack was
                // never taken.
                this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                this.setShowSword(false);
            }
        }

        @Override
        public void m_142687_(Entity.RemovalReason reason) {
            // The main hand and projectile are cleared before super, while the entity is still in
            // the level.
            this.returnTotsukaToOwner();
            this.killBullet();
            this.m_20242_(false);
            super.m_142687_(reason);
        }

        @Override
        public void m_6667_(DamageSource cause) {
            // The pending projectile is discarded before the base death handling runs.
            this.killBullet();
            super.m_6667_(cause);
        }

        @Override
        public void m_7378_(CompoundTag compound) {
            super.m_7378_(compound);
            // After loading, the sword is hidden and the hand is emptied whatever was saved;
            // showHeldWeapons can set them again later.
            this.f_19804_.m_135381_(SHOW_SWORD, false);
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            // Saved progress is clamped to 0..60, so 75 loads as 60 and syncs as 1.0; the extend
            // and retract flags start cleared.
            this.wingSwingProgressInt = Mth.m_14045_(compound.m_128451_("WingSwingProgress"), 0, this.getWingSwingAnimationEnd());
            this.setWingSwingProgress((float) this.wingSwingProgressInt / this.getWingSwingAnimationEnd());
        }

        @Override
        public void m_7380_(CompoundTag compound) {
            super.m_7380_(compound);
            compound.m_128379_("ShowSword", this.shouldShowSword());
            // Stores the raw tick count, not the synced fraction.
            compound.m_128405_("WingSwingProgress", this.wingSwingProgressInt);
        }
    }

    /**
     * Never instantiated; only the nested entity class is used.
     */
    private EntitySusanooWinged() {}

}
