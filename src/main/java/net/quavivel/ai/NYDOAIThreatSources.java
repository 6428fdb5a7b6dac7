/*
 * Finds the living entity to blame for a damage source, first from m_7640_() and then from
 * m_7639_(), replacing a projectile with its owner.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

/** Resolves the living entity behind a damage source, following projectile owners. */
public final class NYDOAIThreatSources {
    private NYDOAIThreatSources() {
    }

    @Nullable
    public static LivingEntity resolve(DamageSource source) {
        if (source == null) {
            return null;
        }
        // A null source, or sources where neither entity resolves to a living one, give null.
        LivingEntity directOwner = livingOwner(source.m_7640_());
        if (directOwner != null) {
            return directOwner;
        }
        return livingOwner(source.m_7639_());
    }

    @Nullable
    private static LivingEntity livingOwner(@Nullable Entity entity) {
        // A projectile with no living owner gives null, because a projectile is not itself a
        // LivingEntity.
        if (entity instanceof Projectile projectile
                && projectile.m_19749_() instanceof LivingEntity owner) {
            return owner;
        }
        return entity instanceof LivingEntity living ? living : null;
    }
}
