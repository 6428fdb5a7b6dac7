// Stand-in for Minecraft's AbstractArrow: flies with gravity and drag, hits the first entity or block on its path,
// deals speed-scaled damage, sticks in blocks and is picked up by a player who touches it.
package net.minecraft.world.entity.projectile;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Arrow flight, hits, sticking and pickup, simpler than Minecraft's: there are no critical,
 * piercing, burning or knockback hits and no water drag, and a stuck arrow never falls, despawns
 * or waits out its shake before it can be picked up.
 */
public abstract class AbstractArrow extends Projectile {
    public Pickup f_36705_ = Pickup.DISALLOWED;
    protected boolean f_36703_;
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
        if (shooter instanceof Player) {
            f_36705_ = Pickup.ALLOWED;
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36703_) {
            if (!m_9236_().f_46443_) {
                for (Player player : m_9236_().m_6443_(Player.class, m_20191_().m_82377_(1.0, 0.5, 1.0), Entity::m_6084_)) {
                    m_6123_(player);
                }
            }
            return;
        }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            to = hit.m_82450_();
        }
        EntityHitResult entityHit = m_6351_(from, to);
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
            if (m_213877_() || f_36703_) {
                return;
            }
        }
        Vec3 motion = m_20184_();
        m_6034_(from.f_82479_ + motion.f_82479_, from.f_82480_ + motion.f_82480_, from.f_82481_ + motion.f_82481_);
        m_20334_(motion.f_82479_ * 0.99, motion.f_82480_ * 0.99 - (m_20068_() ? 0.0 : 0.05), motion.f_82481_ * 0.99);
    }

    /** findHitEntity: the nearest entity it may hit whose box (grown by 0.3) the path crosses. */
    protected EntityHitResult m_6351_(Vec3 from, Vec3 to) {
        Entity best = null;
        Vec3 bestPoint = null;
        for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82369_(m_20184_()).m_82400_(1.0), this::m_5603_)) {
            Optional<Vec3> point = entity.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (point.isEmpty() && entity.m_20191_().m_82400_(0.3).m_82381_(m_20191_())) {
                point = Optional.of(from);
            }
            if (point.isPresent() && (bestPoint == null || from.m_82557_(point.get()) < from.m_82557_(bestPoint))) {
                best = entity;
                bestPoint = point.get();
            }
        }
        return best == null ? null : new EntityHitResult(best, bestPoint);
    }

    /** onHitEntity: damage ceil(speed x base damage) from the arrow and its owner; a hit sticks one more arrow in a living target. */
    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        // Minecraft adds a random bonus here for a critical arrow; this stub never does.
        int damage = (int) Math.ceil(Math.max(0.0, m_20184_().m_82553_() * baseDamage));
        Entity owner = m_19749_();
        DamageSource source = new DamageSource(DamageTypes.f_268739_, this, owner == null ? this : owner);
        if (target.m_6469_(source, damage)) {
            if (target instanceof LivingEntity living) {
                living.m_21317_(living.m_21234_() + 1);
                m_7761_(living);
            }
            m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
            m_146922_(m_146908_() + 180.0F);
        }
    }

    /** onHitBlock: stops at the hit point and stays stuck there. */
    @Override
    protected void m_8060_(BlockHitResult result) {
        m_146884_(result.m_82450_());
        m_20256_(Vec3.f_82478_);
        f_36703_ = true;
    }

    /** doPostHurtEffects: what a hit does to a living target after the damage; plain arrows add nothing. */
    protected void m_7761_(LivingEntity target) {
    }

    protected abstract ItemStack m_7941_();

    /** playerTouch: a stuck arrow goes into the toucher's inventory when pickup is allowed. */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || !f_36703_ || m_213877_()) {
            return;
        }
        boolean taken = switch (f_36705_) {
            case ALLOWED -> player.m_150109_().m_36054_(m_7941_());
            case CREATIVE_ONLY -> player.m_7500_();
            case DISALLOWED -> false;
        };
        if (taken) {
            m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only inGround, pickup and damage are saved; Minecraft also keeps crit, pierce level,
        // life and the stuck block state.
        tag.m_128379_("inGround", f_36703_);
        tag.m_128344_("pickup", (byte) f_36705_.ordinal());
        tag.m_128347_("damage", baseDamage);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36703_ = tag.m_128471_("inGround");
        f_36705_ = Pickup.values()[tag.m_128445_("pickup")];
        baseDamage = tag.m_128459_("damage");
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
