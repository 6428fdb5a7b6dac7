package net.quavivel.ai;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.combat.attack.CombatAttack;

/** A registered taijutsu attack adapted as an AI action of one style. */
public record NYDOAITaijutsuAction(
        ResourceLocation id,
        String styleId,
        CombatAttack attack,
        NYDOAIActionDefinition action,
        NYDOAIHitProfile hitProfile,
        Kind kind,
        int sequenceIndex
) {
    public enum Kind {
        LIGHT,
        HEAVY,
        DASH
    }

    /** In reach when the box gap is within the attack's range; a dash adds the ground its lunge slides
     * (an impulse decaying by about half per tick covers about twice its size). */
    public boolean isInRange(double distanceSqr) {
        // Example: range 3 and dash impulse 1 give reach 5, so a squared gap up to 25 is in range.
        double reach = attack.range() + (kind == Kind.DASH ? attack.dashImpulse() * 2.0D : 0.0D);
        // The comparison is done on squares, so callers must pass the squared gap, not the
        // distance.
        return distanceSqr <= reach * reach;
    }
}
