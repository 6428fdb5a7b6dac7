package net.quavivel.combat.core;

/** Independent cooldown timers kept in NYCombatState. */
public enum NYCombatCooldownLane {
    ACTION,
    DASH_ATTACK,
    MOVEMENT_DASH
}
