// Stand-in for Minecraft's PathNavigation: records the goal and walks the mob straight at it (no terrain to path around).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo(x, y, z, speed): sets the goal the mob walks to at the given speed modifier. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.goal = new Vec3(x, y, z);
        this.speedModifier = speed;
        // Always true, whereas vanilla gives false when no path is found.
        return true;
    }

    /** stop: drops the goal and the mob's forward input. */
    public void m_26573_() {
        goal = null;
        mob.f_20902_ = 0.0F;
    }

    /** The goal being walked to, or null. */
    public Vec3 goal() {
        return goal;
    }

    /** tick: turns the mob toward the goal and walks forward; arriving within half a block ends the path. */
    public void m_7638_() {
        if (goal == null) {
            return;
        }
        double dx = goal.f_82479_ - mob.m_20185_();
        double dz = goal.f_82481_ - mob.m_20189_();
        if (dx * dx + dz * dz < 0.25) {
            m_26573_();
            return;
        }
        mob.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        mob.f_20883_ = mob.m_146908_();
        mob.f_20902_ = (float) speedModifier;
    }
}
