package net.quavivel.combat.attack;

/** How many of the resolved targets an attack may hit: one, a sweep, or an area. */
public enum CombatTargetingMode {
    FOCUSED,
    CLEAVE,
    AREA
}
