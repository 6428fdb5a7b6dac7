/*
 * Moves an orb by its motion each server tick and strikes living things near it; subclasses choose
 * its radius, damage, lifetime, pull, burst, repeat interval and any extra effect on a hit. Each
 * tick it gathers candidates in a box around itself, pulls or pushes them when pull is nonzero,
 * and passes those within striking range to the entity-hit handler. A solid block at its position,
 * or reaching its lifetime, ends it through finish. The struck set and age together decide whether
 * a target already hit is hit again.
 */
package com.sysalix.voidscythe.v6.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A technique's orb or slash: it flies along its motion for a lifetime, strikes living things it passes (each once,
 * or again every hit interval), may pull them in or push them away, and may burst when it ends. Never strikes its
 * caster or the caster's summons.
 */
public abstract class TechniqueOrbEntity extends Projectile {
    /**
     * UUIDs hit at least once; the set is not saved, so it starts empty again after a reload.
     */
    private final Set<UUID> struck = new HashSet<>();
    /**
     * Ticks lived on the server, saved as "Age", so the lifetime and the repeat timing carry
     * across a reload.
     */
    private int age;

    protected TechniqueOrbEntity(EntityType<? extends TechniqueOrbEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
    }

    /** Places the orb at the caster's eyes and sends it along the caster's look. */
    protected void launch(LivingEntity caster, double ahead, float speed) {
        m_5602_(caster);
        Vec3 look = caster.m_20154_();
        Vec3 start = caster.m_146892_().m_82549_(look.m_82490_(ahead));
        // Y is lowered by half the orb's height so its centre, not its base, sits at the point
        // `ahead` blocks along the look, e.g. 1.5 blocks for the Rasenringu.
        m_7678_(start.f_82479_, start.f_82480_ - m_20206_() * 0.5, start.f_82481_, caster.m_146908_(), caster.m_146909_());
        // speed is in blocks per tick, since the tick adds the motion to the position once per
        // tick.
        m_20256_(look.m_82490_(speed));
    }

    protected abstract double radius();

    protected abstract float damage();

    protected abstract int lifetime();

    /** Pull towards the orb per tick (a negative value pushes away); 0 for none. */
    protected double pull() {
        return 0.0;
    }

    protected float burstRadius() {
        return 0.0F;
    }

    /** Ticks between repeated strikes on one target; 0 strikes each target once. */
    protected int hitInterval() {
        return 0;
    }

    /** Extra effect on a struck target. */
    protected void onStruck(LivingEntity target) {
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_()) {
            return;
        }
        Entity owner = m_19749_();
        // An orb whose owner cannot be found is discarded at once, so it never strikes without a
        // source owner.
        if (owner == null) {
            m_146870_();
            return;
        }
        age++;
        Vec3 motion = m_20184_();
        // The position is advanced by motion directly, and nothing here changes the motion, so the
        // orb flies in a straight line at constant speed.
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        Vec3 center = m_20191_().m_82399_();
        // With a pull, the search box is three times the radius, so targets are drawn in from
        // beyond striking range; e.g. radius 1.5 searches 4.5 but strikes only within 1.5 plus
        // half the target's width.
        double reach = pull() != 0.0 ? radius() * 3.0 : radius();
        for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(reach),
                e -> e != owner && e.m_6084_() && !ownedBy(e, owner))) {
            double distance = target.m_20191_().m_82399_().m_82554_(center);
            if (pull() != 0.0) {
                Vec3 in = center.m_82546_(target.m_20191_().m_82399_());
                // A target already at the centre is skipped, because a near-zero vector gives no
                // direction to normalise.
                if (in.m_82556_() > 1.0E-6) {
                    target.m_20256_(target.m_20184_().m_82549_(in.m_82541_().m_82490_(pull())));
                    target.f_19864_ = true;
                }
            }
            // Centre-to-centre distance against the radius plus half the target's width, e.g.
            // radius 1.5 and a 0.6-wide target strike within 1.8.
            if (distance <= radius() + target.m_20205_() * 0.5) {
                m_6532_(new EntityHitResult(target, target.m_20182_()));
            }
        }
        BlockPos pos = m_20183_();
        // A solid block at the orb's position ends it through the block-hit handler; the lifetime
        // check sits in the else, so an orb inside a block ends there and not by age.
        if (!m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_()) {
            m_6532_(BlockHitResult.m_82426_(m_20182_(), Direction.UP, pos));
        } else if (age >= lifetime()) {
            finish();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (!(result.m_82443_() instanceof LivingEntity target)) {
            return;
        }
        // Repeats land only on ticks where age is a multiple of hitInterval, e.g. interval 10
        // allows ages 10, 20, 30. struck.add runs first, so a target is recorded even on a repeat
        // tick, and with interval 0 each target is struck once.
        boolean again = hitInterval() > 0 && age % hitInterval() == 0;
        if (struck.add(target.m_20148_()) || again) {
            Entity owner = m_19749_();
            // onStruck runs only when this call returns true, so a target that does not take the
            // hit gets no extra effect.
            if (target.m_6469_(m_9236_().m_269111_().m_269104_(this, owner), damage())) {
                onStruck(target);
            }
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Any block hit ends the orb, with a burst first if burstRadius is above zero.
        finish();
    }

    private void finish() {
        if (burstRadius() > 0.0F) {
            // ExplosionInteraction.NONE leaves the blocks intact; the orb is passed as the
            // explosion's source.
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), burstRadius(), false, Level.ExplosionInteraction.NONE);
        }
        m_146870_();
    }

    private static boolean ownedBy(LivingEntity entity, Entity owner) {
        // A thing counts as the owner's through either OwnableEntity's owner UUID or an "Owner"
        // UUID in its persistent data; either match keeps it from being struck or pulled.
        if (entity instanceof OwnableEntity ownable && owner.m_20148_().equals(ownable.m_21805_())) {
            return true;
        }
        CompoundTag data = entity.getPersistentData();
        return data.m_128403_("Owner") && owner.m_20148_().equals(data.m_128342_("Owner"));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        age = tag.m_128451_("Age");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
    }
}
