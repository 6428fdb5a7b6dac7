package net.quavivel.combat.core;

/** Stamina costs per input and the regeneration timing of one combat style. */
public record NYCombatStaminaProfile(int lightCost, int heavyCost, int dashCost, int movementDashCost,
        int regenDelayTicks, int regenIntervalTicks) {
    /**
     * Fallback for unknown styles: costs 6/14/12/10, regen delay 20 ticks, interval 2 ticks.
     */
    public static final NYCombatStaminaProfile DEFAULT = new NYCombatStaminaProfile(6, 14, 12, 10, 20, 2);

    public int cost(NYCombatInputType input) {
        // Exhaustive switch, so a new input type fails to compile until it is given a cost.
        return switch (input) {
            case LIGHT -> lightCost;
            case HEAVY -> heavyCost;
            case DASH -> dashCost;
        };
    }
}
