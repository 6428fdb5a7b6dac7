/*
 * Defines a GeckoLib-animated Susanoo skeleton entity with two phases, chosen by a synced
 * FULL_BODY flag, plus a Forge event hook that works alongside it. In phase one the hook cancels
 * attack and hurt events aimed at the owner while the owner's m_20202_ is this skeleton, and
 * applies that damage to the skeleton instead. Phase two uses a taller box and a reach of 7.
 * There, each new main-hand swing by the owner strikes the nearest living target along the owner's
 * look. Every hit the skeleton takes stores the game time in synced data, which becomes a 12-tick
 * fading glow for rendering and aura particles.
 */
package net.quavivel.entity;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Particles;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemMangekyoSharingan;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EntitySusanooSkeleton {
    /**
     * Per-thread guard, false by default, that is true only while the hook forwards damage into
     * the skeleton, so events raised during that call are not redirected again.
     */
    private static final ThreadLocal<Boolean> REDIRECTING_RIDER_DAMAGE = ThreadLocal.withInitial(() -> false);

    public static class EntityCustom extends EntitySusanooBase implements GeoEntity {
        private static final RawAnimation CAGE_IDLE = RawAnimation.begin().thenLoop("idle");
        /**
         * Synced phase flag; false means phase one. It is registered with a false default in
         * m_8097_ and saved under "FullBody".
         */
        private static final EntityDataAccessor<Boolean> FULL_BODY = SynchedEntityData.m_135353_(EntityCustom.class,
                EntityDataSerializers.f_135035_);
        /**
         * Game time of the last hit taken, stored as an int. 0 means no hit is recorded yet, which
         * getSusanooImpactGlow treats as no glow.
         */
        private static final EntityDataAccessor<Integer> PHASE_ONE_IMPACT_TICK = SynchedEntityData.m_135353_(EntityCustom.class,
                EntityDataSerializers.f_135028_);

        /**
         * Whether the owner was swinging on the previous tick, kept so a swing is acted on only on
         * its first tick.
         */
        private boolean ownerWasSwinging;
        private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

        public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
            super(type, level);
            m_6210_();
            m_274367_(m_20206_() / 3.0F);
        }

        public EntityCustom(Level level) {
            this(ModEntities.SUSANOO_SKELETON.get(), level);
        }

        public EntityCustom(Player player) {
            this(player, false);
        }

        public EntityCustom(Player player, boolean fullBody) {
            super(ModEntities.SUSANOO_SKELETON.get(), player);

            AttributeInstance attackDamage = m_21051_(Attributes.f_22281_);
            if (attackDamage != null) {
                // The base damage grows with playerXp capped at 10,000, so the most it can be is
                // 30. For example, 2,000 xp gives 6.0.
                attackDamage.m_22100_(Math.min(playerXp, 10_000.0) * 0.003);
            }

            // Only phase one sets chakraUsage to 30; a full-body skeleton keeps the value
            // inherited from EntitySusanooBase.
            if (!fullBody) {
                chakraUsage = 30.0;
            } else {
                setFullBody(true);
            }

            m_274367_(m_20206_() / 3.0F);
            m_6210_();
        }

        public static AttributeSupplier.Builder createAttributes() {
            return EntitySusanooBase.createAttributes();
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            controllers.add(new AnimationController<>(this, "susanoo_phase_one", 5,
                    state -> state.setAndContinue(CAGE_IDLE)));
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return geckoCache;
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            f_19804_.m_135372_(FULL_BODY, false);
            f_19804_.m_135372_(PHASE_ONE_IMPACT_TICK, 0);
        }

        public boolean isFullBody() {
            return f_19804_.m_135370_(FULL_BODY);
        }

        protected void setFullBody(boolean fullBody) {
            // Setting the flag alone does not rebuild the size, so the same two calls run here as
            // in m_7350_ and the constructors, with a third of m_20206_.
            f_19804_.m_135381_(FULL_BODY, fullBody);
            m_6210_();
            m_274367_(m_20206_() / 3.0F);
        }

        public float getPhaseOneImpactGlow(float partialTick) {
            // Exactly one of the two phase glows is non-zero at a time, so a renderer can query
            // both without checking the phase.
            return isFullBody() ? 0.0F : getSusanooImpactGlow(partialTick);
        }

        public float getPhaseTwoImpactGlow(float partialTick) {
            return isFullBody() ? getSusanooImpactGlow(partialTick) : 0.0F;
        }

        public float getSusanooImpactGlow(float partialTick) {
            int impactTick = f_19804_.m_135370_(PHASE_ONE_IMPACT_TICK);
            if (impactTick <= 0) {
                return 0.0F;
            }
            // The synced impact tick is the level's game time, which client and server share.
            float age = (m_9236_().m_46467_() - impactTick) + partialTick;
            // The glow falls linearly from 1 to 0 over 12 ticks. For example, a hit stored at 100,
            // read at game time 106 with partialTick 0.5, gives age 6.5 and a glow of about 0.46.
            // Any age of 12 or more clamps to 0.
            return Mth.m_14036_(1.0F - (age / 12.0F), 0.0F, 1.0F);
        }

        @Override
        public EntityDimensions m_6972_(Pose pose) {
            // The width stays 2.4 in both phases; only the height changes, from 2.4 to 3.6 in full
            // body.
            return EntityDimensions.m_20398_(2.4F, isFullBody() ? 3.6F : 2.4F);
        }

        @Override
        public void m_7350_(EntityDataAccessor<?> key) {
            super.m_7350_(key);
            // The size is recomputed when FULL_BODY arrives through synced data, so the side that
            // did not call setFullBody also picks up the new height.
            if (FULL_BODY.equals(key)) {
                m_6210_();
                m_274367_(m_20206_() / 3.0F);
            }
        }

        @Override
        public void m_8119_() {
            LivingEntity owner = getOwnerPlayer();
            boolean ownerSwinging = owner != null && owner.f_20911_
                    && owner.f_20912_ == InteractionHand.MAIN_HAND;
            // This acts only on the rising edge, so holding a swing across ticks triggers at most
            // one strike. The reach strike runs only in full body and only when m_5776_ is false.
            if (ownerSwinging && !ownerWasSwinging) {
                m_21011_(InteractionHand.MAIN_HAND, true);
                if (!m_9236_().m_5776_() && isFullBody()) {
                    LivingEntity reachTarget = findPhase2ReachTarget(owner);
                    if (reachTarget != null) {
                        m_7327_(reachTarget);
                    }
                }
            }
            // This must update after the check above; otherwise every tick of one swing would
            // count as a new swing.
            ownerWasSwinging = ownerSwinging;

            // The effect is reapplied every 20 ticks with a 22-tick duration, so it overlaps by 2
            // ticks and does not run out between refreshes.
            if (f_19797_ % 20 == 1) {
                m_7292_(new MobEffectInstance(MobEffects.f_19600_, 22, 2, false, false));
            }

            super.m_8119_();

            if (m_9236_().m_5776_()) {
                spawnSusanooAuraParticles();
            }
            // This runs after super.m_8119_ so that any f_20916_ or f_20917_ set during the parent
            // tick is zeroed before the tick ends.
            clearSusanooHurtFlash();
        }

        private void spawnSusanooAuraParticles() {
            // Runs only when f_19797_ is even, which halves the particle rate.
            if ((f_19797_ & 1) != 0) {
                return;
            }

            int color = getFlameColor();
            float impact = getSusanooImpactGlow(0.0F);
            // Alpha is 96 with no glow and rises to 176 at full glow. The clamp to 190 bounds it
            // from above.
            int alpha = Mth.m_14045_(96 + (int) (impact * 80.0F), 0, 190);
            // Keeps the low 24 colour bits of the flame colour and puts the alpha in the top byte,
            // giving an ARGB value.
            int auraColor = color & 0xFFFFFF | alpha << 24;

            // Full body spawns 4 particles. Phase one spawns 3 while a glow is active, otherwise
            // 2.
            int count = isFullBody() ? 4 : impact > 0.0F ? 3 : 2;
            int scale = (isFullBody() ? 18 : 13) + (int) (impact * 5.0F);
            double radius = m_20205_() * (isFullBody() ? 0.58 : 0.45);
            for (int i = 0; i < count; i++) {
                double angle = f_19796_.m_188500_() * Math.PI * 2.0;
                // Each particle sits at 65% to 100% of the radius from the centre, in a random
                // direction, and drifts outward along that same direction.
                double dist = radius * (0.65 + f_19796_.m_188500_() * 0.35);
                double x = m_20185_() + Math.cos(angle) * dist;
                double y = m_20186_() + 0.15 + f_19796_.m_188500_() * (m_20206_() * 0.85);
                double z = m_20189_() + Math.sin(angle) * dist;
                double speed = 0.006 + f_19796_.m_188500_() * 0.006;

                Particles.spawnParticleCosmetic(m_9236_(), Particles.Types.SUSANOO_AURA,
                        x, y, z, 1,
                        0.0, 0.0, 0.0,
                        Math.cos(angle) * speed, 0.012 + impact * 0.01, Math.sin(angle) * speed,
                        auraColor, scale, 18 + f_19796_.m_188503_(8), 240);
            }
        }

        // Susanoo skin should not flash every time it soaks a hit. The impact is recorded as a short fading
        // glow instead of the normal LivingEntity hurt flash.
        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // onSusanooImpact runs only when the parent accepts the damage, so blocked or ignored
            // hits start no glow.
            boolean hurt = super.m_6469_(source, amount);
            if (hurt) {
                onSusanooImpact();
            }
            return hurt;
        }

        @Override
        public void m_7822_(byte id) {
            // Event id 2 is consumed here and never reaches super; it only zeroes the flash
            // fields.
            if (id == 2) {
                clearSusanooHurtFlash();
                return;
            }
            super.m_7822_(id);
        }

        @Override
        protected SoundEvent m_7975_(DamageSource source) {
            return ModSounds.SUSANOO_GUARD_IMPACT.get();
        }

        private void onSusanooImpact() {
            clearSusanooHurtFlash();
            if (!m_9236_().m_5776_()) {
                // The stored tick is set only when m_5776_ is false; other sides get it through
                // synced data.
                f_19804_.m_135381_(PHASE_ONE_IMPACT_TICK, (int) m_9236_().m_46467_());
            }
        }

        private void clearSusanooHurtFlash() {
            f_20916_ = 0;
            f_20917_ = 0;
        }

        // Phase 2 (full body) has extended melee reach
        @Override
        protected double getMeleeReachDistance() {
            return isFullBody() ? 7.0 : super.getMeleeReachDistance();
        }

        private LivingEntity findPhase2ReachTarget(LivingEntity owner) {
            double reach = getMeleeReachDistance();
            Vec3 start = owner.m_20299_(1.0F);
            Vec3 look = owner.m_20154_();
            Vec3 end = start.m_82549_(look.m_82490_(reach));

            HitResult blockHit = m_9236_().m_45547_(
                    new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));

            double maxDistanceSq = reach * reach;
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                // A block in the way limits the distance at which an entity can be hit. For
                // example, with reach 7 the limit starts at 49, but a block 4 away lowers it to
                // 16, so an entity 5 away is skipped. The segment end itself stays at full reach.
                maxDistanceSq = blockHit.m_82450_().m_82557_(start);
            }

            // The search box is the owner's box stretched along the look vector by the full reach
            // and grown by 1, so it covers every point of the ray.
            AABB searchBox = owner.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1.0);
            LivingEntity bestTarget = null;
            double bestDistanceSq = maxDistanceSq;

            for (LivingEntity candidate : m_9236_().m_6443_(LivingEntity.class, searchBox,
                    target -> target.m_6084_()
                            && !target.m_5833_()
                            && target != owner
                            && target != this
                            && target.m_20202_() != this
                            && !target.m_20365_(owner))) {
                // Each candidate's box is grown by its m_6143_ plus 0.5 before the ray test, which
                // makes thin targets easier to hit.
                Optional<Vec3> hit = candidate.m_20191_()
                        .m_82400_(candidate.m_6143_() + 0.5).m_82371_(start, end);
                if (hit.isEmpty()) {
                    continue;
                }

                double distanceSq = hit.get().m_82557_(start);
                // The strict comparison keeps the first candidate on a tie and rejects hits at
                // exactly the block distance. The result is null when nothing qualifies.
                if (distanceSq < bestDistanceSq) {
                    bestDistanceSq = distanceSq;
                    bestTarget = candidate;
                }
            }

            return bestTarget;
        }

        // The skeleton never shows a sword
        @Override
        public boolean shouldShowSword() {
            return false;
        }

        @Override
        public void setShowSword(boolean show) {
            // Ignored; no sword is shown
        }

        @Override
        protected void m_7324_(Entity entity) {
            LivingEntity owner = getOwnerPlayer();
            // When m_5776_ is false, a living entity other than the owner gets 200 ticks of
            // AMATERASU_FLAME at amplifier 0, but only while the owner's head slot holds an
            // ItemMangekyoSharingan.Base. super.m_7324_ runs in every case.
            if (!m_9236_().m_5776_() && owner != null
                    && entity instanceof LivingEntity living
                    && !entity.equals(owner)) {
                ItemStack helmet = owner.m_6844_(EquipmentSlot.HEAD);
                if (helmet.m_41720_() instanceof ItemMangekyoSharingan.Base) {
                    living.m_7292_(new MobEffectInstance(ModEffects.AMATERASU_FLAME.get(), 200, 0, false, false));
                }
            }
            super.m_7324_(entity);
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            // A tag without the key leaves the false default from m_8097_ in place. Going through
            // setFullBody also rebuilds the size for the loaded phase.
            if (tag.m_128441_("FullBody")) {
                setFullBody(tag.m_128471_("FullBody"));
            }
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128379_("FullBody", isFullBody());
        }
    }

    @Mod.EventBusSubscriber(modid = "quavivel")
    public static class PhaseOneDamageRedirectHook {
        /**
         * Both handlers run at HIGHEST priority and share one path, so a hit is redirected at
         * whichever of the two events reaches it.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onRiderAttacked(LivingAttackEvent event) {
            redirectToPhaseOne(event.getEntity(), event.getSource(), event.getAmount(), event);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onRiderHurt(LivingHurtEvent event) {
            redirectToPhaseOne(event.getEntity(), event.getSource(), event.getAmount(), event);
        }

        private static void redirectToPhaseOne(LivingEntity rider, DamageSource source, float amount, Event event) {
            if (rider.m_9236_().m_5776_() || !(rider.m_20202_() instanceof EntityCustom susanoo)) {
                return;
            }
            // Nothing is redirected in full body, for a rider who is not the owner, for damage of
            // type f_268724_, or while a redirect is already running on this thread.
            if (susanoo.isFullBody()
                    || !rider.equals(susanoo.getOwnerPlayer())
                    || source.m_276093_(DamageTypes.f_268724_)
                    || REDIRECTING_RIDER_DAMAGE.get()) {
                return;
            }

            Entity attacker = source.m_7639_();
            // Damage that comes from the skeleton itself or from the rider is not redirected, so
            // the two cannot pass hits to each other.
            if (attacker != null && (attacker.equals(susanoo) || attacker.equals(rider))) {
                return;
            }

            // The event is cancelled before the liveness check, so the rider is spared even when
            // the skeleton is removed or not alive and takes no damage.
            event.setCanceled(true);
            if (!susanoo.m_213877_() && susanoo.m_6084_()) {
                REDIRECTING_RIDER_DAMAGE.set(true);
                // The finally block resets the guard even if m_6469_ throws, so later hits on this
                // thread are still redirected.
                try {
                    susanoo.m_6469_(source, amount);
                } finally {
                    REDIRECTING_RIDER_DAMAGE.set(false);
                }
            }
        }
    }

    /**
     * The outer class only groups the entity and the hook; this private constructor means it
     * cannot be created.
     */
    private EntitySusanooSkeleton() {
    }
}
