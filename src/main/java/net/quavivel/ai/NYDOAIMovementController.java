package net.quavivel.ai;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Ground movement through the actor's navigation. */
public final class NYDOAIMovementController {
    private NYDOAIMovementController() {
    }

    /**
     * The navigation speed modifier, lowered so the actor's resulting ground speed (movement-speed attribute times
     * modifier) stays within the cap.
     */
    public static double boundedGroundSpeedModifier(Mob actor, double speed, double groundCap) {
        double base = actor.m_21133_(Attributes.f_22279_);
        // Also catches NaN. Without a positive base speed, the modifier is returned uncapped.
        if (!(base > 0.0D)) {
            return speed;
        }
        // Example: base 0.3, cap 0.45 and speed 2.0 give 1.5, which keeps the ground speed at
        // 0.45.
        return Math.min(speed, groundCap / base);
    }

    /** Walks toward the destination; within the arrival radius the actor stops. */
    public static void moveTo(Mob actor, NYDOAIRuntime runtime, Vec3 destination, double speed, double arriveRadius) {
        // This is a centre-point distance, not a box gap.
        if (actor.m_20182_().m_82557_(destination) <= arriveRadius * arriveRadius) {
            stop(actor);
            runtime.movement().reset();
            return;
        }
        long now = actor.m_9236_().m_46467_();
        // A goal that barely moved within ten ticks reuses the current navigation, so paths are
        // not rebuilt every tick.
        if (runtime.movement().needsPath(destination, now)) {
            actor.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, speed);
            // Recorded whatever the navigation call did, so the next attempt waits for needsPath.
            runtime.movement().pathed(destination, now);
        }
    }

    /** Ground movement works for a living actor with AI that is not riding anything. */
    public static boolean hasUsableGroundMovement(Mob actor) {
        return actor.m_6084_() && !actor.m_21525_() && !actor.m_20159_()
                && actor.m_21133_(Attributes.f_22279_) > 0.0D;
    }

    public static void stop(Mob actor) {
        actor.m_21573_().m_26573_();
    }
}
