package net.quavivel.combat.attack;

/**
 * Ground damping of the attacker's horizontal motion per attack phase (startup, active, recovery;
 * 1 = none), whether the swing direction is committed at contact, and whether a blade trail is drawn.
 */
public record CombatMotionProfile(float startupDamping, float activeDamping, float recoveryDamping,
        boolean lockDirectionAtContact, boolean bladeTrail) {
    /**
     * No damping in any phase, no direction lock and no trail.
     */
    public static final CombatMotionProfile FREE = new CombatMotionProfile(1.0F, 1.0F, 1.0F, false, false);

    public float damping(CombatAttack attack, long elapsed) {
        if (elapsed < attack.startupTicks()) {
            return startupDamping;
        }
        // With startup 4 and active 3: ticks 0–3 are startup, 4–6 active, 7 and later recovery.
        return elapsed < attack.startupTicks() + attack.activeTicks() ? activeDamping : recoveryDamping;
    }
}
