/*
 * Holds two entities: the clothed Susanoo body and the Yasaka magatama it shoots. The body extends
 * EntitySusanooBase with a legs flag and its own size, health, attack damage, reach and projectile
 * settings. Its legs, arm swing, sword and last-hit tick live in synced data, and its single
 * GeckoLib controller loops an idle clip. A magatama comes from EntitySusanooBase.createBullet and
 * is held in front of its shooter each server tick until shoot is called. After that it flies
 * straight, tracing ahead with JutsuFlight until it hits something or its flight time runs out.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EntitySusanooClothed {
    private EntitySusanooClothed() {
    }

    /**
     * The clothed Susanoo (phase 3, and phase 4 once it stands on legs): a chokuto-style sword shows while the owner
     * holds a chokuto, and its arms swing while it forms a magatama.
     */
    public static class EntityCustom extends EntitySusanooBase implements GeoEntity {
        /**
         * One looping clip named "idle", returned for every state by the single controller.
         */
        private static final RawAnimation CLOTHED_IDLE = RawAnimation.begin().thenLoop("idle");
        /**
         * Picks the larger standing body; size, health multiplier and chakra cost all follow it,
         * and it is saved so the size can be recomputed after loading.
         */
        private static final EntityDataAccessor<Boolean> LEGS =
                SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
        /**
         * Written through m_21561_, which EntitySusanooBase calls with true while a magatama is
         * formed and false once it is shot or killed.
         */
        private static final EntityDataAccessor<Boolean> SWINGING_ARMS =
                SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
        private static final EntityDataAccessor<Boolean> SHOW_SWORD =
                SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
        /**
         * Game time of the last landed hit, cut to int; 0 means no hit yet, which makes the glow
         * 0.
         */
        private static final EntityDataAccessor<Integer> IMPACT_TICK =
                SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);

        private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

        public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
            super(type, level);
            // Covers entities built by type and level, e.g. when loaded; the saved ChakraUsage
            // then replaces this value in the base m_7378_.
            this.chakraUsage = 60.0;
        }

        public EntityCustom(LivingEntity owner, boolean legs) {
            super(ModEntities.SUSANOO_CLOTHED.get(), owner);
            f_19804_.m_135381_(LEGS, legs);
            AttributeInstance attackDamage = m_21051_(Attributes.f_22281_);
            if (attackDamage != null && owner instanceof Player) {
                // Battle XP is capped at 20,000, so attack damage tops out at 60; e.g. 5,000 XP
                // gives 15. Owners that are not players keep the attribute's existing value.
                attackDamage.m_22100_(Math.min(playerXp, 20_000.0) * 0.003);
            }
            AttributeInstance maxHealth = m_21051_(Attributes.f_22276_);
            if (maxHealth != null) {
                // Multiplies the current base by 30 with legs or by 20 without, so a base of 20
                // would become 600 or 400; the next line fills health to the new maximum.
                maxHealth.m_22100_(maxHealth.m_22115_() * (legs ? 30 : 20));
            }
            m_21153_(m_21233_());
            this.chakraUsage = legs ? 75.0 : 60.0;
            m_6210_();
            // Dimensions depend on LEGS, so they are refreshed only after it is set; the step
            // height becomes a third of the new height, 4 with legs (height 12) or about 2.67
            // without (height 8).
            m_274367_(m_20206_() / 3.0F);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            f_19804_.m_135372_(LEGS, false);
            f_19804_.m_135372_(SWINGING_ARMS, false);
            f_19804_.m_135372_(SHOW_SWORD, false);
            f_19804_.m_135372_(IMPACT_TICK, 0);
        }

        /** A hit that lands is shown as a glow fading over 12 ticks instead of the hurt flash. */
        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            boolean hurt = super.m_6469_(source, amount);
            if (hurt && !m_9236_().m_5776_()) {
                // Stamped only for a hit that landed and only on the server, so the synced value
                // comes from there; the hurt timer is zeroed right after.
                f_19804_.m_135381_(IMPACT_TICK, (int) m_9236_().m_46467_());
                f_20916_ = 0;
            }
            return hurt;
        }

        public float getSusanooImpactGlow(float partialTick) {
            int impactTick = f_19804_.m_135370_(IMPACT_TICK);
            // The glow is 1 on the hit tick and falls linearly to 0 twelve ticks later; e.g. 3
            // ticks after the hit with a partial tick of 0.5 gives 1 - 3.5/12, about 0.71, and the
            // clamp holds it within 0 to 1.
            return impactTick <= 0 ? 0.0F : Mth.m_14036_(1.0F - (m_9236_().m_46467_() - impactTick + partialTick) / 12.0F, 0.0F, 1.0F);
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            // Blends transitions over 5 ticks; the handler always returns the looping idle clip.
            controllers.add(new AnimationController<>(this, "susanoo_clothed", 5, state -> state.setAndContinue(CLOTHED_IDLE)));
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return geckoCache;
        }

        public boolean hasLegs() {
            return f_19804_.m_135370_(LEGS);
        }

        @Override
        public EntityDimensions m_6972_(Pose pose) {
            return hasLegs() ? EntityDimensions.m_20398_(4.0F, 12.0F) : EntityDimensions.m_20398_(3.2F, 8.0F);
        }

        @Override
        public double m_6048_() {
            // Riders sit at 55% of the body's height: 6.6 blocks with legs, 4.4 without.
            return m_20206_() * 0.55;
        }

        @Override
        protected double getMeleeReachDistance() {
            // Measured from the owner in guardOwner: 8 blocks, or 10 while the sword shows, in
            // place of the base reach of width plus 1.5.
            return 8.0 + (shouldShowSword() ? 2.0 : 0.0);
        }

        @Override
        public float getSusanooProjectileScale() {
            return 3.0F;
        }

        @Override
        public double getSusanooRangedChakraCost() {
            return 60.0;
        }

        public boolean isSwingingArms() {
            return f_19804_.m_135370_(SWINGING_ARMS);
        }

        @Override
        public void m_21561_(boolean swinging) {
            // Stores the flag in synced data so clients can animate the arm swing.
            f_19804_.m_135381_(SWINGING_ARMS, swinging);
        }

        @Override
        public boolean shouldShowSword() {
            return f_19804_.m_135370_(SHOW_SWORD);
        }

        @Override
        public void setShowSword(boolean show) {
            f_19804_.m_135381_(SHOW_SWORD, show);
        }

        @Override
        protected void showHeldWeapons() {
            super.showHeldWeapons();
            LivingEntity owner = getOwnerPlayer();
            // Runs every server tick from the base m_8119_, so the sword appears and disappears as
            // soon as the owner's main-hand item changes to or from the chokuto, or the owner is
            // gone.
            setShowSword(owner != null && owner.m_21205_().m_150930_(ModItems.CHOKUTO.get()));
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            f_19804_.m_135381_(LEGS, tag.m_128471_("Legs"));
            // LEGS changes the dimensions, so they are refreshed after loading it.
            m_6210_();
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128379_("Legs", hasLegs());
        }
    }

    /**
     * A Yasaka magatama: held in front of its shooter until shot, then flies straight (no gravity) for up to 100 ticks
     * and bursts on the first entity or block it meets, dealing 10 damage per unit of scale.
     */
    public static class EntityMagatama extends Projectile {
        private static final EntityDataAccessor<Float> SCALE =
                SynchedEntityData.m_135353_(EntityMagatama.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Integer> COLOR =
                SynchedEntityData.m_135353_(EntityMagatama.class, EntityDataSerializers.f_135028_);
        /**
         * Counted only after shoot, so a held magatama never expires by this limit.
         */
        private static final int MAX_FLIGHT_TICKS = 100;

        /**
         * False while held, when each server tick repositions it at the shooter instead of flying
         * it. It is saved so a held one reloads as held, while flightTicks is not saved and
         * restarts at 0.
         */
        private boolean shot;
        private int flightTicks;

        public EntityMagatama(EntityType<? extends EntityMagatama> type, Level level) {
            super(type, level);
            // With no physics and no gravity, m_8119_ moves it by adding the velocity to its
            // position and finds collisions by tracing.
            this.f_19794_ = true;
            m_20242_(true);
        }

        public EntityMagatama(LivingEntity shooter, int color, float scale) {
            this(ModEntities.YASAKA_MAGATAMA.get(), shooter.m_9236_());
            m_5602_(shooter);
            f_19804_.m_135381_(COLOR, color);
            setEntityScale(scale);
            holdAt(shooter);
        }

        @Override
        protected void m_8097_() {
            f_19804_.m_135372_(SCALE, 1.0F);
            f_19804_.m_135372_(COLOR, 0);
        }

        public float getEntityScale() {
            return f_19804_.m_135370_(SCALE);
        }

        public void setEntityScale(float scale) {
            f_19804_.m_135381_(SCALE, scale);
            // The box follows the scale, so its dimensions are refreshed on every change.
            m_6210_();
        }

        public int getColor() {
            return f_19804_.m_135370_(COLOR);
        }

        @Override
        public EntityDimensions m_6972_(Pose pose) {
            // Square box of half the scale per side: scale 3 from the clothed Susanoo gives 1.5
            // blocks, scale 2 from the base gives 1.
            return EntityDimensions.m_20398_(0.5F * getEntityScale(), 0.5F * getEntityScale());
        }

        /** Shoots it along (x, y, z); with updateRotation the magatama also turns to face its flight. */
        public void shoot(double x, double y, double z, float speed, float inaccuracy, boolean updateRotation) {
            float yaw = m_146908_();
            float pitch = m_146909_();
            // m_6686_ sets the velocity and also turns the entity to face it; the earlier yaw and
            // pitch are put back when updateRotation is false.
            m_6686_(x, y, z, speed, inaccuracy);
            if (!updateRotation) {
                m_146922_(yaw);
                m_146926_(pitch);
            }
            // From the next tick it stops being re-held and starts flying.
            shot = true;
        }

        /** In front of the shooter's chest, one body width out. */
        private void holdAt(Entity shooter) {
            Vec3 look = shooter.m_20154_();
            Vec3 front = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            // Looking straight up or down leaves a horizontal look too short to normalise, so the
            // magatama then sits at the shooter's centre.
            front = front.m_82556_() < 1.0E-6 ? Vec3.f_82478_ : front.m_82541_();
            // Half the shooter's width plus half the scale; e.g. a 3.2-wide body and scale 3 put
            // it 3.1 blocks out, at 60% of the shooter's height.
            double out = shooter.m_20205_() * 0.5 + getEntityScale() * 0.5;
            m_6034_(shooter.m_20185_() + front.f_82479_ * out, shooter.m_20227_(0.6), shooter.m_20189_() + front.f_82481_ * out);
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            if (m_9236_().m_5776_()) {
                return;
            }
            Entity owner = m_19749_();
            if (!shot) {
                if (owner == null || !owner.m_6084_()) {
                    m_146870_();
                } else {
                    holdAt(owner);
                }
                return;
            }
            // The count is raised before the check, so it moves for 100 ticks and is removed on
            // the 101st.
            if (++flightTicks > MAX_FLIGHT_TICKS) {
                m_146870_();
                return;
            }
            // Traces with a quarter of the scale and m_5603_ as the filter; a non-miss result goes
            // to m_6532_, which passes it to m_5790_ or m_8060_, and the position is not advanced
            // that tick.
            HitResult hit = JutsuFlight.trace(this, getEntityScale() * 0.25, this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS) {
                m_6532_(hit);
                return;
            }
            // Moves by the full velocity each tick with no drag, so it keeps the speed shoot gave
            // it.
            m_146884_(m_20182_().m_82549_(m_20184_()));
        }

        /** Never the shooter nor anything sharing its mount (the Susanoo and its rider). */
        @Override
        protected boolean m_5603_(Entity target) {
            Entity owner = m_19749_();
            // Also rejects other magatama and anything sharing a vehicle with the shooter, so
            // shots pass through the Susanoo's riding owner.
            return super.m_5603_(target) && !(target instanceof EntityMagatama)
                    && (owner == null || !target.m_20365_(owner));
        }

        @Override
        protected void m_5790_(EntityHitResult result) {
            Entity target = result.m_82443_();
            Entity owner = m_19749_();
            // At scale 3 a hit deals 30; only a hit that registers also adds 1.5 to the target's
            // motion along the flight direction.
            if (target.m_6469_(m_9236_().m_269111_().m_269104_(this, owner), 10.0F * getEntityScale())) {
                target.m_20256_(target.m_20184_().m_82549_(m_20184_().m_82541_().m_82490_(0.5 * getEntityScale())));
            }
            // Removed after any entity hit, whether or not damage was dealt.
            m_146870_();
        }

        @Override
        protected void m_8060_(BlockHitResult result) {
            // Blocks take no damage; the magatama just disappears.
            m_146870_();
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            // Loads the scale through the setter so the box is resized to match.
            setEntityScale(tag.m_128457_("Scale"));
            f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
            shot = tag.m_128471_("Shot");
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128350_("Scale", getEntityScale());
            tag.m_128405_("Color", getColor());
            tag.m_128379_("Shot", shot);
        }
    }
}
