package com.sysalix.voidscythe.v6.system;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Finding what a power is aimed at: the nearest living entity within a few degrees of the user's look. */
public final class PowerTargets {
    /** cos of the largest angle between the look and the direction to a target that still counts as facing it. */
    private static final double FACING_COS = 0.96;

    /**
     * Returns the nearest faced living entity, or null. Among several faced candidates the closest
     * wins, not the most centred one.
     */
    public static LivingEntity faced(Player user, double range) {
        Vec3 eye = user.m_146892_();
        Vec3 look = user.m_20154_();
        // The search box spans the look ray with a 2-block margin so that entities beside the ray
        // are fetched at all.
        AABB area = new AABB(eye, eye.m_82549_(look.m_82490_(range))).m_82400_(2.0);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : user.m_9236_().m_6443_(LivingEntity.class, area, e -> e != user && e.m_6084_())) {
            Vec3 center = candidate.m_20191_().m_82399_();
            Vec3 to = center.m_82546_(eye);
            double distance = to.m_82553_();
            // Adding the candidate's size lets a large target centred just past range still count.
            // A centre on the eye has no direction to test, so it is skipped.
            if (distance > range + candidate.m_20205_() || distance < 1.0E-4) {
                continue;
            }
            // 0.96 is roughly a 16-degree cone around the look.
            if (to.m_82541_().m_82526_(look) >= FACING_COS && distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    private PowerTargets() {
    }
}
