/*
 * Immutable guard outcome; NONE means not blocked, with both multipliers 1.
 */
package net.quavivel.combat.guard;

public record GuardResult(boolean blocked, boolean broken, float damageMultiplier, float knockbackMultiplier) {
    public static final GuardResult NONE = new GuardResult(false, false, 1.0F, 1.0F);
}
