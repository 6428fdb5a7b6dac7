package net.quavivel.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;

/**
 * A jagged lightning bolt from one point to another that lasts a few ticks. On its first server tick it strikes every
 * living entity its bolt passes through (except the one it spares) once, optionally paralysing them.
 */
public class EntityLightningArc extends Entity {
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.m_135353_(EntityLightningArc.class, EntityDataSerializers.f_135028_);

    private final List<Vec3> joints = new ArrayList<>();
    private int lifetime;
    /** Half the bolt's thickness: how close to the bolt an entity must be to be struck. */
    private float thickness;
    @Nullable
    private DamageSource damageSource;
    private float damage;
    private boolean paralyze;
    @Nullable
    private LivingEntity spared;

    public EntityLightningArc(EntityType<? extends EntityLightningArc> type, Level level) {
        super(type, level);
        // The arc ignores collision and gravity, so it stays exactly where the bolt was laid out.
        this.f_19794_ = true;
        m_20242_(true);
    }

    /**
     * @param jaggedness how far (blocks) each joint of the bolt may stray from the straight line
     * @param thickness  half the bolt's thickness
     */
    public EntityLightningArc(Level level, Vec3 start, Vec3 end, int argb, int lifetime, float jaggedness, float thickness) {
        this(ModEntities.LIGHTNING_ARC.get(), level);
        f_19804_.m_135381_(COLOR, argb);
        // The lifetime is at least 1 so that the arc still reaches its strike on tick 1.
        this.lifetime = Math.max(1, lifetime);
        this.thickness = thickness;
        m_146884_(start);
        // There is one segment per block of length, rounded up. A 4.3-block bolt gets 5 segments:
        // both ends plus 4 jittered joints. A zero-length bolt still gets one segment.
        int segments = Math.max(1, (int) Math.ceil(start.m_82554_(end)));
        joints.add(start);
        for (int i = 1; i < segments; i++) {
            Vec3 onLine = start.m_82549_(end.m_82546_(start).m_82490_((double) i / segments));
            // Each axis is offset uniformly within ±jaggedness. The two ends are never offset, so
            // the bolt always touches its start and end.
            joints.add(onLine.m_82520_((f_19796_.m_188500_() - 0.5) * 2.0 * jaggedness,
                    (f_19796_.m_188500_() - 0.5) * 2.0 * jaggedness, (f_19796_.m_188500_() - 0.5) * 2.0 * jaggedness));
        }
        joints.add(end);
    }

    /** What the bolt does to those it strikes; the spared entity (usually the caster) is never hit. */
    public void setDamage(DamageSource source, float amount, boolean paralyzeTargets, @Nullable LivingEntity excluded) {
        this.damageSource = source;
        this.damage = amount;
        this.paralyze = paralyzeTargets;
        this.spared = excluded;
    }

    public int getColor() {
        return f_19804_.m_135370_(COLOR);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(COLOR, 0xFFFFFFFF);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) {
            return;
        }
        // The arc strikes only on the first server tick, so setDamage must be called before then.
        // Without it the arc is visual only.
        if (f_19797_ == 1 && damageSource != null) {
            strike();
        }
        if (f_19797_ >= lifetime) {
            m_146870_();
        }
    }

    private void strike() {
        Set<LivingEntity> struck = new HashSet<>();
        for (int i = 0; i + 1 < joints.size(); i++) {
            Vec3 from = joints.get(i);
            Vec3 to = joints.get(i + 1);
            // This broad query box is padded by thickness plus a block. The precise test follows
            // below.
            AABB reach = new AABB(from, to).m_82400_(thickness + 1.0);
            for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, reach,
                    e -> e != spared && e.m_6084_() && !struck.contains(e))) {
                AABB box = target.m_20191_().m_82400_(thickness);
                // A segment that starts inside the grown box has no entry point to clip, so the
                // second test catches that case.
                if (box.m_82371_(from, to).isPresent() || box.m_82381_(new AABB(from, from).m_82400_(0.01))) {
                    struck.add(target);
                }
            }
        }
        // Damage is dealt only after collecting, so hurting targets can't disturb the queries.
        for (LivingEntity target : struck) {
            if (target.m_6469_(damageSource, damage) && paralyze) {
                target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 20, 0, false, false));
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Joints and damage settings aren't saved. A reloaded arc never strikes and only runs out
        // its lifetime.
        lifetime = tag.m_128451_("Lifetime");
        f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Lifetime", lifetime);
        tag.m_128405_("Color", getColor());
    }
}
