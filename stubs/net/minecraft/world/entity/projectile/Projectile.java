// Stand-in for Minecraft's Projectile: an owned flying entity that is shot along a direction and dispatches its hits.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    /** True once the projectile no longer touches its owner, so it may hit the owner's vehicle mates. */
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) {
            return cachedOwner;
        }
        if (ownerUUID != null && m_9236_() instanceof ServerLevel server) {
            cachedOwner = server.m_8791_(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    /** shoot: flies along the direction at the given speed, spread by a gaussian inaccuracy, facing its motion. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).m_82541_().m_82520_(
                f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy),
                f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy),
                f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy)).m_82490_(velocity);
        m_20256_(motion);
        m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * (180F / Math.PI)));
        m_146926_((float) (Math.atan2(motion.f_82480_, motion.m_165924_()) * (180F / Math.PI)));
    }

    @Override
    public void m_8119_() {
        Entity owner = m_19749_();
        if (!leftOwner && (owner == null || !owner.m_20191_().m_82381_(m_20191_().m_82400_(1.0)))) {
            leftOwner = true;
        }
        super.m_8119_();
    }

    /** canHitEntity: living, not spectating, and not a vehicle mate of the owner until it has left the owner. */
    protected boolean m_5603_(Entity target) {
        if (target.m_5833_() || !target.m_6084_()) {
            return false;
        }
        Entity owner = m_19749_();
        return owner == null || leftOwner || !owner.m_20365_(target);
    }

    /** onHit: hands the hit to onHitEntity or onHitBlock. */
    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            m_5790_((EntityHitResult) result);
        } else if (result.m_6662_() == HitResult.Type.BLOCK) {
            m_8060_((BlockHitResult) result);
        }
    }

    protected abstract void m_5790_(EntityHitResult result);

    protected abstract void m_8060_(BlockHitResult result);

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Minecraft's projectile also saves whether it has been shot; this stub keeps only the
        // owner and LeftOwner.
        if (ownerUUID != null) {
            tag.m_128362_("Owner", ownerUUID);
        }
        tag.m_128379_("LeftOwner", leftOwner);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerUUID = tag.m_128342_("Owner");
            cachedOwner = null;
        }
        leftOwner = tag.m_128471_("LeftOwner");
    }
}
