/*
 * Holds one open domain's fixed facts, all set once by the package-private constructor, plus a
 * closing flag that starts false and can only be raised from inside the package through
 * markClosing; nothing in the class ever clears it again.
 */
package com.sysalix.voidscythe.v6.arena;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** One open domain: whose it is, its kind, where it stands and the game time it ends. */
public final class ArenaRecord {
    private final UUID owner;
    private final String kind;
    private final ResourceKey<Level> dimension;
    private final Vec3 center;
    private final double radius;
    /**
     * The game time the domain ends; the record only stores it and never checks it against the
     * current time.
     */
    private final long endTime;
    private boolean closing;

    ArenaRecord(UUID owner, String kind, ResourceKey<Level> dimension, Vec3 center, double radius, long endTime) {
        this.owner = owner;
        this.kind = kind;
        this.dimension = dimension;
        this.center = center;
        this.radius = radius;
        this.endTime = endTime;
    }

    public UUID owner() {
        return owner;
    }

    public String kind() {
        return kind;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public Vec3 center() {
        return center;
    }

    public double radius() {
        return radius;
    }

    public long endTime() {
        return endTime;
    }

    public boolean closing() {
        return closing;
    }

    void markClosing() {
        closing = true;
    }
}
