package net.quavivel.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Combat footwork: close in, circle at range, or back away from a threat. */
public final class NYDOAICombatMovement {
    /** Each orbit step moves this far around the target. */
    private static final double ORBIT_STEP_RADIANS = Math.toRadians(25.0D);

    private NYDOAICombatMovement() {
    }

    /** Moves straight away from the threat by the given distance. */
    public static void retreat(Mob actor, NYDOAIRuntime runtime, LivingEntity threat, double distance, double speed) {
        // The vector is horizontal, so the destination keeps the actor's own height.
        Vec3 away = flat(actor.m_20182_().m_82546_(threat.m_20182_()));
        // Actor and threat share a spot, so back away against the actor's m_20154_ vector instead.
        if (away.m_82556_() < 1.0E-8D) {
            away = flat(actor.m_20154_()).m_82490_(-1.0D);
        }
        Vec3 destination = actor.m_20182_().m_82549_(away.m_82490_(distance));
        NYDOAIMovementController.moveTo(actor, runtime, destination, speed, 1.0D);
    }

    /** Circles the target at the given radius, stepping around it. */
    public static void orbit(Mob actor, NYDOAIRuntime runtime, LivingEntity target, double radius, double speed) {
        // The offset is from the target to the actor, so the next angle starts from where the
        // actor already stands.
        Vec3 offset = flat(actor.m_20182_().m_82546_(target.m_20182_()));
        if (offset.m_82556_() < 1.0E-8D) {
            offset = new Vec3(1.0D, 0.0D, 0.0D);
        }
        // orbitSign is +1 or -1 and picks the direction. Example: an actor due east of the target
        // (angle 0) heads for the point 25 degrees around.
        double angle = Math.atan2(offset.f_82481_, offset.f_82479_)
                + ORBIT_STEP_RADIANS * runtime.movement().orbitSign();
        Vec3 destination = target.m_20182_().m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
        // Circling changes direction now and then so the path is not predictable.
        if (actor.m_217043_().m_188503_(40) == 0) {
            // One chance in 40 per call.
            runtime.movement().flipOrbit();
        }
        // A 0.75 arrival radius lets a point near the circle count as reached, and the actor stops
        // there.
        NYDOAIMovementController.moveTo(actor, runtime, destination, speed, 0.75D);
    }

    /** Walks toward the target until the gap between their boxes is within the stop radius. */
    public static void approach(Mob actor, NYDOAIRuntime runtime, LivingEntity target, double speed,
            double stopRadius) {
        // This is a box gap, not a centre distance, so large bodies stop at the same visible gap.
        if (NYDOAICombatGeometry.distanceSqr(actor, target) <= stopRadius * stopRadius) {
            NYDOAIMovementController.stop(actor);
            // Clearing the movement memory makes the next moveTo path at once.
            runtime.movement().reset();
            return;
        }
        // The arrival radius is 0, so only the box check above ends the approach.
        NYDOAIMovementController.moveTo(actor, runtime, target.m_20182_(), speed, 0.0D);
    }

    private static Vec3 flat(Vec3 vector) {
        Vec3 out = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        // A near-zero vector comes back as exactly zero, which the callers test for before using
        // it.
        return out.m_82556_() < 1.0E-8D ? Vec3.f_82478_ : out.m_82541_();
    }
}
