package net.quavivel.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** What one decision knows about the fight: box distance, the actor's health and chakra, and sight of the target. */
public final class NYDOAICombatContext<T extends Mob> {
    private final T actor;
    private final LivingEntity target;
    private final NYDOAIRuntime runtime;
    private final float resourceRatio;
    private final double distanceSqr;
    /**
     * Null until first asked, then holds this decision's answer.
     */
    private Boolean visibleTarget;

    private NYDOAICombatContext(T actor, LivingEntity target, NYDOAIRuntime runtime, float resourceRatio) {
        this.actor = actor;
        this.target = target;
        this.runtime = runtime;
        this.resourceRatio = resourceRatio;
        // Measured once at creation, so every check within one decision sees the same distance.
        this.distanceSqr = NYDOAICombatGeometry.distanceSqr(actor, target);
    }

    public static <T extends Mob> NYDOAICombatContext<T> of(T actor, LivingEntity target, NYDOAIRuntime runtime,
            float resourceRatio) {
        return new NYDOAICombatContext<>(actor, target, runtime, resourceRatio);
    }

    public LivingEntity target() {
        return target;
    }

    public double distanceSqr() {
        return distanceSqr;
    }

    public double distance() {
        return Math.sqrt(distanceSqr);
    }

    public double healthRatio() {
        // The divisor is at least 1, so a zero maximum cannot divide by zero.
        return actor.m_21223_() / Math.max(1.0D, actor.m_21233_());
    }

    public float resourceRatio() {
        return resourceRatio;
    }

    /** Line of sight, asked at most once per decision and through the runtime's cache. */
    public boolean hasVisibleTarget() {
        if (visibleTarget == null) {
            // The runtime may return a recent answer for the same target without calling the
            // supplier.
            visibleTarget = runtime.hasLineOfSight(actor, target, () -> actor.m_142582_(target));
        }
        return visibleTarget;
    }
}
