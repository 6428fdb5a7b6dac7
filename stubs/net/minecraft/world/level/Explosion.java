// Stand-in for Minecraft's Explosion: hurts and pushes entities within twice its radius, then breaks blocks if allowed.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean breaksBlocks;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    /** The entity blamed for the blast: a projectile's owner, a living source itself. */
    private LivingEntity blamed() {
        if (source instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner) {
            return owner;
        }
        return source instanceof LivingEntity living ? living : null;
    }

    /** explode: vanilla's falloff, damage ((i*i+i)/2*7*2r+1) with i = 1 - distance/(2r), and a push of i. */
    public void m_46061_() {
        double reach = radius * 2.0;
        AABB box = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        DamageSource damage = new DamageSource(DamageTypes.f_268565_, source, blamed());
        for (Entity entity : level.m_6249_(source, box, Entity::m_6084_)) {
            double distance = Math.sqrt(entity.m_20275_(x, y, z)) / reach;
            if (distance > 1.0) {
                continue;
            }
            double aimY = entity instanceof LivingEntity ? entity.m_20188_() : entity.m_20186_();
            Vec3 push = new Vec3(entity.m_20185_() - x, aimY - y, entity.m_20189_() - z);
            // Minecraft scales this by how much of the entity the blast sees through blocks; here
            // walls give no cover.
            double impact = 1.0 - distance;
            entity.m_6469_(damage, (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0)));
            if (push.m_82556_() > 1.0E-8) {
                // Minecraft lowers this push by blast protection; this stub does not.
                entity.m_20256_(entity.m_20184_().m_82549_(push.m_82541_().m_82490_(impact)));
            }
        }
    }

    /** finalizeExplosion: the sound, and the blocks within the radius (unbreakable ones stay) if the blast breaks blocks. */
    public void m_46075_(boolean spawnParticles) {
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 0.7F);
        if (!breaksBlocks) {
            return;
        }
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            double dx = pos.m_123341_() + 0.5 - x, dy = pos.m_123342_() + 0.5 - y, dz = pos.m_123343_() + 0.5 - z;
            // Minecraft casts rays weakened by blast resistance and drops the broken blocks as
            // items; here every breakable block in the sphere is removed without drops.
            if (dx * dx + dy * dy + dz * dz <= radius * radius && level.m_8055_(pos).m_60800_(level, pos) >= 0.0F) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }
}
