package net.quavivel.combat.core;

/** Attack inputs; the ordinal goes over the wire. */
public enum NYCombatInputType {
    /**
     * Order is the wire format. NYCombatStaminaProfile.cost also switches over all three
     * constants.
     */
    LIGHT,
    HEAVY,
    DASH
}
