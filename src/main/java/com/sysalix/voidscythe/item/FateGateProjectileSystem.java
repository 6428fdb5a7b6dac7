package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.world.entity.GateProjectileKind;
import com.sysalix.voidscythe.world.entity.GateWeaponProjectileEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The Gate of Babylon: opens gates behind the caster's shoulders and fires treasures at the point the caster looks
 * at, one after another. Each caster has at most MAX_ACTIVE treasures in flight; a removed projectile frees its slot.
 */
public final class FateGateProjectileSystem {
    public static final int MAX_ACTIVE = 24;
    public static final double AIM_DISTANCE = 32.0D;
    /** Ticks between two shots of one volley. */
    public static final int STAGGER = 2;

    /**
     * Live count per caster. The entry is dropped when it reaches zero, so an absent entry means
     * nothing is in flight.
     */
    private static final Map<UUID, Integer> ACTIVE = new HashMap<>();

    private FateGateProjectileSystem() {
    }

    /** Fires up to count treasures of the kind; returns how many were launched. */
    public static int fire(ServerPlayer caster, GateProjectileKind kind, int count) {
        ServerLevel level = caster.m_284548_();
        RandomSource random = caster.m_217043_();
        Vec3 look = caster.m_20154_().m_82541_();
        // The cross product of look and up gives the shoulder axis. It nears zero when looking
        // straight up or down, so the X axis is used then.
        Vec3 side = look.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        side = side.m_82556_() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : side.m_82541_();
        // Every treasure of a volley converges on one point, 32 blocks along the look.
        Vec3 aim = caster.m_146892_().m_82549_(look.m_82490_(AIM_DISTANCE));
        int launched = 0;
        // The cap is rechecked before each shot, so a volley stops early once 24 treasures are in
        // flight.
        for (int i = 0; i < count && active(caster.m_20148_()) < MAX_ACTIVE; i++) {
            // The gate sits 1.2 blocks behind the eyes, up to 2.4 to either side, and 0.4 to 2.4
            // above.
            Vec3 gate = caster.m_146892_()
                    .m_82549_(look.m_82490_(-1.2D))
                    .m_82549_(side.m_82490_((random.m_188500_() * 2.0D - 1.0D) * 2.4D))
                    .m_82520_(0.0D, 0.4D + random.m_188500_() * 2.0D, 0.0D);
            GateWeaponProjectileEntity projectile = new GateWeaponProjectileEntity(level, caster, kind, gate,
                    aim.m_82546_(gate), i * STAGGER);
            // Counted only when the level accepts the entity, so a refused spawn takes no slot.
            if (level.m_7967_(projectile)) {
                ACTIVE.merge(caster.m_20148_(), 1, Integer::sum);
                launched++;
            }
        }
        return launched;
    }

    public static int active(UUID caster) {
        return ACTIVE.getOrDefault(caster, 0);
    }

    public static void onProjectileRemoved(UUID caster) {
        if (caster != null) {
            // A count of 1 removes the entry, and an unknown caster is ignored, so the count never
            // goes negative.
            ACTIVE.computeIfPresent(caster, (id, count) -> count > 1 ? count - 1 : null);
        }
    }
}
