package net.quavivel.combat.core;

/** Movement dash directions relative to the player's facing; the ordinal goes over the wire. */
public enum CombatDashDirection {
    /**
     * Order is the wire format. Reordering or inserting constants changes what the other side
     * decodes.
     */
    FORWARD,
    BACKWARD,
    LEFT,
    RIGHT
}
