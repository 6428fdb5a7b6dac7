/*
 * A projectile that takes every behaviour value from its Kind. Each overridden hook of
 * TechniqueOrbEntity returns a field of the kind, and onStruck adds fire for burning kinds. One
 * public constructor builds an unlaunched entity for the registered type's factory. The
 * package-private constructor used by the bridge also launches it from a caster.
 */
package net.gilgameshexpansion;

import com.sysalix.voidscythe.v6.entity.TechniqueOrbEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** The projectile of one Limitless or Shrine technique; its kind fixes how it flies and strikes. */
public class TechniqueEntity extends TechniqueOrbEntity {
    public enum Kind {
        /**
         * Columns: id, speed, radius, damage, lifetime, pull, burst radius, burns. RED and
         * RED_DISMANTLE are the only kinds with negative pull.
         */
        RED("limitless_red", 1.6F, 1.5, 16.0F, 40, -0.6, 2.5F, false),
        BLUE("limitless_blue", 0.5F, 2.5, 4.0F, 80, 0.35, 0.0F, false),
        BLUE_NORMAL("limitless_blue_normal", 0.25F, 2.0, 3.0F, 60, 0.25, 0.0F, false),
        HOLLOW_PURPLE("limitless_hollow_purple", 1.2F, 3.0, 40.0F, 60, 0.0, 0.0F, false),
        DISMANTLE("shrine_dismantle", 2.0F, 1.2, 14.0F, 20, 0.0, 0.0F, false),
        DIVINE_FLAMES("shrine_divine_flames", 1.4F, 1.5, 24.0F, 40, 0.0, 3.0F, true),
        RED_DISMANTLE("limitless_shrine_red_dismantle", 1.8F, 2.0, 28.0F, 40, -0.8, 0.0F, false),
        HOLLOW_SUPERNOVA("limitless_hollow_supernova", 0.9F, 5.0, 60.0F, 80, 0.0, 6.0F, true);

        public final String id;
        final float speed;
        final double radius;
        final float damage;
        final int lifetime;
        final double pull;
        final float burst;
        final boolean burns;

        Kind(String id, float speed, double radius, float damage, int lifetime, double pull, float burst, boolean burns) {
            this.id = id;
            this.speed = speed;
            this.radius = radius;
            this.damage = damage;
            this.lifetime = lifetime;
            this.pull = pull;
            this.burst = burst;
            this.burns = burns;
        }

        /** The pulling kinds are drawn as black holes. */
        public boolean blackHole() {
            // True for BLUE and BLUE_NORMAL, which have positive pull, and for HOLLOW_PURPLE by
            // name. HOLLOW_SUPERNOVA has zero pull and is not included.
            return pull > 0.0 || this == HOLLOW_PURPLE;
        }
    }

    private final Kind kind;

    /**
     * Used by the entity type's factory. The kind is fixed here and cannot change afterwards.
     */
    public TechniqueEntity(EntityType<? extends TechniqueEntity> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
    }

    /** A technique fired by the caster along its look. */
    TechniqueEntity(EntityType<? extends TechniqueEntity> type, LivingEntity caster, Kind kind) {
        this(type, caster.m_9236_(), kind);
        // The launch uses the kind's own speed, so for example BLUE starts at 0.5 and RED at 1.6.
        launch(caster, 1.0, kind.speed);
    }

    public Kind kind() {
        return kind;
    }

    @Override
    protected double radius() {
        return kind.radius;
    }

    @Override
    protected float damage() {
        return kind.damage;
    }

    @Override
    protected int lifetime() {
        return kind.lifetime;
    }

    @Override
    protected double pull() {
        return kind.pull;
    }

    @Override
    protected float burstRadius() {
        return kind.burst;
    }

    @Override
    protected int hitInterval() {
        // BLUE and BLUE_NORMAL return 10; every other kind, including the negative-pull ones,
        // returns 0.
        return kind.pull > 0.0 ? 10 : 0;
    }

    @Override
    protected void onStruck(LivingEntity target) {
        if (kind.burns) {
            // DIVINE_FLAMES and HOLLOW_SUPERNOVA set the struck target on fire for 8 seconds.
            target.m_20254_(8);
        }
    }
}
