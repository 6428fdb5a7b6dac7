package com.sysalix.voidscythe.world.entity;

import com.sysalix.voidscythe.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.item.Item;

import org.joml.Vector3f;

/**
 * The treasures the Gate of Babylon fires. Speeds are blocks per tick, ages and delays are ticks, pierce is how many
 * targets a shot passes through; explosive kinds burst on their first hit.
 */
public enum GateProjectileKind {
    // id, maxAge, speed, explosive, hitRadius, damage, knockback, pierce, explosionRadius, explosionDamage, dust, item
    GRAM(0, 60, 1.6D, false, 0.6D, 14.0F, 0.6D, 3, 0.0D, 0.0F, new Vector3f(1.0F, 0.8F, 0.2F), ModItems.GRAM),
    DAINSLEIF(1, 80, 1.2D, false, 0.7D, 12.0F, 0.4D, 1, 0.0D, 0.0F, new Vector3f(0.55F, 0.0F, 0.05F), ModItems.DAINSLEIF),
    VAJRA(2, 50, 1.4D, true, 0.8D, 10.0F, 0.8D, 1, 3.5D, 16.0F, new Vector3f(0.6F, 0.8F, 1.0F), ModItems.VAJRA);

    /**
     * id is the value stored and later read back by byId, so keep each id unique and never
     * renumber a kind.
     */
    public final int id;
    /**
     * maxAge times speed bounds the flight: GRAM 60 * 1.6 = 96 blocks, DAINSLEIF 80 * 1.2 = 96,
     * VAJRA 50 * 1.4 = 70.
     */
    public final int maxAge;
    public final double speed;
    public final boolean explosive;
    public final double hitRadius;
    public final float damage;
    public final double knockback;
    public final int pierce;
    public final double explosionRadius;
    public final float explosionDamage;
    public final DustParticleOptions dust;
    public final Supplier<Item> item;

    GateProjectileKind(int id, int maxAge, double speed, boolean explosive, double hitRadius, float damage, double knockback,
            int pierce, double explosionRadius, float explosionDamage, Vector3f color, Supplier<Item> item) {
        this.id = id;
        this.maxAge = maxAge;
        this.speed = speed;
        this.explosive = explosive;
        this.hitRadius = hitRadius;
        this.damage = damage;
        this.knockback = knockback;
        this.pierce = pierce;
        this.explosionRadius = explosionRadius;
        this.explosionDamage = explosionDamage;
        // Every kind uses dust scale 1.2; only the colour differs.
        this.dust = new DustParticleOptions(color, 1.2F);
        this.item = item;
    }

    /** The kind with this id; unknown ids (e.g. from old saves) fall back to GRAM. */
    public static GateProjectileKind byId(int id) {
        // Matches on id, not on ordinal, so the order of the constants can change freely.
        for (GateProjectileKind kind : values()) {
            if (kind.id == id) {
                return kind;
            }
        }
        return GRAM;
    }
}
