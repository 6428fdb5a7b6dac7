package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;

/** Shared attack factory and skill-gated table lookup of the rock lee, uchiha and toad sage styles. */
final class StyleAttacks {
    /**
     * Registers one attack; the impact type, cancel window, buffer and targeting are inferred by
     * CombatAttack from the id, animation and shape. Duration is the sum of the phases.
     */
    static CombatAttack register(String id, String animation, float speed, float damage, double range, double width,
                                 int cooldown, int startup, int active, int recovery, float knockback,
                                 float verticalKnockback, int stun, int guardDamage, boolean heavy, double impulse,
                                 int targets, int comboSize) {
        // Duration is the phase sum, so startup 4, active 4 and recovery 7 give 15. The heavy flag
        // also picks 1.6 or 1.4 and 12 or 16 for two other fields. Every attack registered here
        // passes true after the heavy flag.
        return CombatAttackRegistry.register(new CombatAttack(id, animation, speed, damage, range, width,
                heavy ? 1.6D : 1.4D, cooldown, heavy ? 12 : 16, startup, active, recovery, startup + active + recovery,
                knockback, verticalKnockback, stun, guardDamage, heavy, true, impulse, targets, comboSize));
    }

    /** Picks from the first lightCount/heavyCount/dashCount entries of each table. */
    static CombatAttack pick(ServerPlayer player, NYCombatState state, NYCombatInputType input,
                             CombatAttack[] lights, int lightCount, CombatAttack[] heavies, int heavyCount,
                             CombatAttack[] dashes, int dashCount) {
        // Each count is clamped to between 1 and the table length. A count of 0 still yields the
        // first entry, and a count above the table cannot index past it. Lights take the combo
        // index modulo the count, so combo index 5 with 4 lights unlocked picks the second light.
        return switch (input) {
            case LIGHT -> lights[state.getComboIndex(player.m_9236_().m_46467_()) % Math.max(1, Math.min(lights.length, lightCount))];
            case HEAVY -> heavies[state.nextHeavyVariant(Math.max(1, Math.min(heavies.length, heavyCount)))];
            case DASH -> dashes[state.nextDashVariant(Math.max(1, Math.min(dashes.length, dashCount)))];
        };
    }

    private StyleAttacks() {
    }
}
