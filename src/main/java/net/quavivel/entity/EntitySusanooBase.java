package net.quavivel.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;

/**
 * The Susanoo every phase builds on: an armoured body its owner rides and steers. It follows and guards the owner,
 * drains the owner's chakra every second (and vanishes when the owner cannot pay or is gone), strikes whatever the
 * owner hits in melee, and fights the owner's attackers, shooting magatama (paid with chakra) at those beyond reach.
 */
public abstract class EntitySusanooBase extends Mob implements RangedAttackMob {
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FLAME_COLOR =
            SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135028_);
    /** The classic violet Susanoo flame. */
    private static final int DEFAULT_FLAME_COLOR = 0x208B3DFF;
    private static final int RANGED_COOLDOWN = 40;
    private static final int MELEE_COOLDOWN = 20;

    /** The owner's battle experience when the Susanoo formed; subclasses scale their strength with it. */
    protected double playerXp;
    /** Chakra taken from the owner every second. */
    protected double chakraUsage = 50.0;

    @Nullable
    private LivingEntity owner;
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private EntitySusanooClothed.EntityMagatama bullet;
    private int rangedCooldown;
    private int meleeCooldown;

    protected EntitySusanooBase(EntityType<? extends EntitySusanooBase> type, Level level) {
        super(type, level);
        m_21530_();
    }

    /** Forms around the owner, who mounts it at once. */
    protected EntitySusanooBase(EntityType<? extends EntitySusanooBase> type, LivingEntity ownerIn) {
        this(type, ownerIn.m_9236_());
        this.owner = ownerIn;
        this.ownerUUID = ownerIn.m_20148_();
        // Client copies have no UUID, so they find the owner through this synced id.
        this.f_19804_.m_135381_(OWNER_ID, ownerIn.m_19879_());
        if (ownerIn instanceof Player player) {
            this.playerXp = PlayerTracker.getBattleXp(player);
        }
        m_7678_(ownerIn.m_20185_(), ownerIn.m_20186_(), ownerIn.m_20189_(), ownerIn.m_146908_(), 0.0F);
        // Mounting comes last, after the body has been placed on the owner, so the owner mounts at
        // that spot.
        ownerIn.m_20329_(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AttributeSupplier.m_22244_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 10.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // -1 marks "no owner yet" until a constructor or getOwnerPlayer sets a real id.
        f_19804_.m_135372_(OWNER_ID, -1);
        f_19804_.m_135372_(FLAME_COLOR, DEFAULT_FLAME_COLOR);
    }

    /** The owner: the cached entity, else the synced id (client copies), else the saved UUID (after loading). */
    @Nullable
    public LivingEntity getOwnerPlayer() {
        if (owner != null && !owner.m_213877_()) {
            return owner;
        }
        Entity found = m_9236_().m_6815_(f_19804_.m_135370_(OWNER_ID));
        // The UUID is neither synced nor found by id after loading, so this lookup runs only on
        // the server.
        if (found == null && ownerUUID != null && m_9236_() instanceof ServerLevel server) {
            found = server.m_8791_(ownerUUID);
        }
        if (found instanceof LivingEntity living) {
            owner = living;
            // The id is re-synced so clients can find the owner again after its id has changed,
            // for example after a reload.
            f_19804_.m_135381_(OWNER_ID, living.m_19879_());
            return living;
        }
        return null;
    }

    public int getFlameColor() {
        return f_19804_.m_135370_(FLAME_COLOR);
    }

    /** How far melee reaches from the Susanoo's owner. */
    protected double getMeleeReachDistance() {
        return m_20205_() + 1.5;
    }

    /** The largest horizontal speed (blocks per tick) steering may give it. */
    protected double getMotionClampLimit() {
        return 0.45;
    }

    public float getSusanooProjectileScale() {
        return 2.0F;
    }

    public double getSusanooRangedChakraCost() {
        return 40.0;
    }

    public float getSusanooProjectileSpeed() {
        return 1.0F;
    }

    public abstract boolean shouldShowSword();

    public abstract void setShowSword(boolean show);

    /** Mirrors the owner's weapons; with no owner there is nothing to hold, so the hand is emptied. */
    protected void showHeldWeapons() {
        if (getOwnerPlayer() == null && !m_21205_().m_41619_()) {
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
    }

    @Override
    public LivingEntity m_6688_() {
        LivingEntity ownerEntity = getOwnerPlayer();
        // An owner who has stepped off does not steer; only a mounted owner counts as the
        // controller.
        return ownerEntity != null && ownerEntity.m_20202_() == this ? ownerEntity : null;
    }

    /** The rider steers: the body turns with the rider's look and moves on the rider's input, capped in speed. */
    @Override
    public void m_7023_(Vec3 input) {
        LivingEntity rider = m_6688_();
        if (rider != null) {
            m_146922_(rider.m_146908_());
            f_20885_ = rider.m_146908_();
            // The body tilts by only half the rider's pitch, and sideways input is halved, while
            // forward input passes through whole.
            m_146926_(rider.m_146909_() * 0.5F);
            input = new Vec3(rider.f_20900_ * 0.5F, input.f_82480_, rider.f_20902_);
        }
        super.m_7023_(input);
        Vec3 motion = m_20184_();
        double horizontal = motion.m_165924_();
        double limit = getMotionClampLimit();
        // Only horizontal speed is capped and the direction is kept. Motion (0.6, y, 0.8) has
        // length 1.0; at a 0.45 limit it becomes (0.27, y, 0.36).
        if (horizontal > limit) {
            m_20334_(motion.f_82479_ / horizontal * limit, motion.f_82480_, motion.f_82481_ / horizontal * limit);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_() || m_213877_()) {
            return;
        }
        LivingEntity ownerEntity = getOwnerPlayer();
        if (ownerEntity == null || !ownerEntity.m_6084_()) {
            m_146870_();
            return;
        }
        // Chakra is taken once every 20 ticks (one second), and an owner who cannot pay loses the
        // Susanoo on that same tick.
        if (f_19797_ % 20 == 0 && !drainOwnerChakra(ownerEntity, chakraUsage)) {
            m_146870_();
            return;
        }
        if (ownerEntity.m_20202_() == this) {
            m_7332_(ownerEntity);
        } else {
            // The owner stepped off: the Susanoo keeps to the owner's side.
            m_6027_(ownerEntity.m_20185_(), ownerEntity.m_20186_(), ownerEntity.m_20189_());
        }
        showHeldWeapons();
        guardOwner(ownerEntity);
    }

    /**
     * Fights its current target, else whoever last hurt the owner, else (hits redirected onto it) whoever last hurt
     * itself: melee within reach, magatama beyond it.
     */
    private void guardOwner(LivingEntity ownerEntity) {
        LivingEntity target = m_5448_();
        if (target == null || !target.m_6084_()) {
            // Whoever hurt the owner is preferred over whoever hurt the Susanoo itself. The
            // Susanoo never takes itself as a target.
            LivingEntity attacker = ownerEntity.m_21188_() != null ? ownerEntity.m_21188_() : m_21188_();
            target = attacker != null && attacker != this && attacker.m_6084_() ? attacker : null;
            m_6710_(target);
        }
        // The cooldowns count down even with no target, so the Susanoo is ready as soon as a
        // target appears.
        if (rangedCooldown > 0) {
            rangedCooldown--;
        }
        if (meleeCooldown > 0) {
            meleeCooldown--;
        }
        if (target == null) {
            return;
        }
        double reach = getMeleeReachDistance();
        // Reach is measured from the owner, not from the Susanoo's body, compared as squared
        // distances.
        if (target.m_20280_(ownerEntity) <= reach * reach) {
            if (meleeCooldown == 0) {
                m_21011_(InteractionHand.MAIN_HAND, true);
                m_7327_(target);
                meleeCooldown = MELEE_COOLDOWN;
            }
        } else if (rangedCooldown == 0) {
            // The cooldown starts before the chakra check, so an owner who cannot pay is charged
            // again only after 40 ticks, not every tick.
            rangedCooldown = RANGED_COOLDOWN;
            if (drainOwnerChakra(ownerEntity, getSusanooRangedChakraCost())) {
                m_6504_(target, 1.0F);
            }
        }
    }

    /** Takes chakra from the owner; creative players pay nothing. False when the pool cannot cover it. */
    private static boolean drainOwnerChakra(LivingEntity ownerEntity, double amount) {
        if (ownerEntity instanceof Player player && player.m_7500_()) {
            return true;
        }
        Chakra.Pathway pathway = Chakra.pathway(ownerEntity);
        // The pool is checked first, so consume is never asked for more than is there, and consume
        // must also report success.
        return pathway.getAmount() >= amount && pathway.consume(amount);
    }

    /** Shoots a magatama from the chest at the target's eyes. */
    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        Vec3 direction = target.m_20299_(1.0F).m_82546_(new Vec3(m_20185_(), m_20227_(0.6), m_20189_()));
        attackEntityRanged(direction.f_82479_, direction.f_82480_, direction.f_82481_);
    }

    public void attackEntityRanged(double deltaX, double deltaY, double deltaZ) {
        createBullet(getSusanooProjectileScale());
        // On the client createBullet leaves bullet null, so nothing is shot there. Clearing bullet
        // after the shot makes the next attack form a fresh magatama.
        if (bullet != null) {
            bullet.shoot(deltaX, deltaY, deltaZ, getSusanooProjectileSpeed(), 0.0F, true);
            bullet = null;
        }
        m_21561_(false);
    }

    /** Forms a magatama in hand (server only), ready to be shot. */
    public void createBullet(float scale) {
        m_21561_(true);
        if (m_9236_().m_5776_()) {
            return;
        }
        // A held magatama that is still alive is reused rather than a second one being spawned.
        if (bullet == null || !bullet.m_6084_()) {
            bullet = new EntitySusanooClothed.EntityMagatama(this, getFlameColor(), scale);
            m_9236_().m_7967_(bullet);
        }
    }

    public void killBullet() {
        if (bullet != null) {
            bullet.m_146870_();
            bullet = null;
        }
        m_21561_(false);
    }

    @Override
    public void m_6667_(DamageSource cause) {
        super.m_6667_(cause);
        // The Susanoo is removed right after it dies.
        m_146870_();
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("OwnerUUID")) {
            ownerUUID = tag.m_128342_("OwnerUUID");
        }
        playerXp = tag.m_128459_("PlayerXp");
        chakraUsage = tag.m_128459_("ChakraUsage");
        // Without a saved FlameColor, the default set in m_8097_ stays.
        if (tag.m_128441_("FlameColor")) {
            f_19804_.m_135381_(FLAME_COLOR, tag.m_128451_("FlameColor"));
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) {
            tag.m_128362_("OwnerUUID", ownerUUID);
        }
        tag.m_128347_("PlayerXp", playerXp);
        tag.m_128347_("ChakraUsage", chakraUsage);
        tag.m_128405_("FlameColor", getFlameColor());
    }

    /**
     * Melee on the owner's swing: when the riding owner lands a melee hit, its Susanoo swings and strikes the same
     * target with its own attack damage.
     */
    @Mod.EventBusSubscriber(modid = "quavivel")
    public static class OwnerSwingHook {
        /**
         * With LOW priority this runs after handlers of normal priority. Since receiveCanceled is
         * not set, Forge does not deliver events that were already cancelled.
         */
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void onOwnerAttack(LivingAttackEvent event) {
            Entity attacker = event.getSource().m_7639_();
            // The direct source must be the attacker itself, so only melee hits count and
            // projectiles do not. Only the owner riding its own Susanoo triggers a swing, and the
            // Susanoo never strikes itself.
            if (!(attacker instanceof LivingEntity rider) || attacker != event.getSource().m_7640_()
                    || !(rider.m_20202_() instanceof EntitySusanooBase susanoo) || rider.m_9236_().m_5776_()
                    || susanoo.getOwnerPlayer() != rider || event.getEntity() == susanoo) {
                return;
            }
            susanoo.m_21011_(InteractionHand.MAIN_HAND, true);
            susanoo.m_7327_(event.getEntity());
        }
    }
}
