package net.quavivel.combat.guard;

/**
 * How well a player guards right now: built with a damage reduction (0..1; 1 = nothing gets
 * through), meter stability, guard-break length, the frontal cosine limit and knockback scale.
 */
public record GuardProfile(String id, float reduction, float stability, int breakTicks, double frontDot,
        float knockbackMultiplier, boolean perfect) {
    /** Share of the damage that passes the guard. */
    public float damageMultiplier() {
        // A reduction of 0.75 passes 0.25 of the damage; a reduction of 1 passes none.
        return 1.0F - reduction;
    }
}
