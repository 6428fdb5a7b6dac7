package net.quavivel.ai;

import net.quavivel.combat.attack.CombatAttack;

/** Utility scores for taijutsu and jutsu on one scale, so the brain can compare them. */
public final class NYDOAITacticalScoring {
    private NYDOAITacticalScoring() {
    }

    public static double ninjaTaijutsu(CombatAttack attack, double distance, int chainedLights, int recentUses,
            double hostUtility) {
        // Damage weighs 0.04 per point, so damage 10 with zero utility scores 1.0 + 0.4 = 1.4.
        // Each recent use then costs 0.08, so two recent uses make it 1.24. A negative count costs
        // nothing.
        double score = 1.0D + hostUtility + attack.damage() * 0.04D;
        if (attack.heavy() && chainedLights >= 3) {
            // A heavy is the natural finisher of a three-light chain.
            score += 0.35D;
        }
        if (attack.dashImpulse() > 0.3D && distance > attack.range() * 0.6D) {
            // A lunge is worth more when the target stands off.
            score += 0.25D;
        }
        // Repeating the same attack is predictable.
        return score - 0.08D * Math.max(0, recentUses);
    }

    public static double ninjaJutsu(NYDOAIJutsuDescriptor jutsu, double distance, double healthRatio,
            float resourceRatio, int recentUses, double hostUtility) {
        // Preferred range is floored at 1, so the division below never divides by zero.
        double preferred = Math.max(1.0D, jutsu.preferredRange());
        // Fit is 1 at the preferred range and falls linearly to 0 at distance 0 or at twice the
        // preferred range. Example: preferred 8 and distance 12 give 1 - 4/8 = 0.5, which adds
        // 0.15.
        double rangeFit = Math.max(0.0D, 1.0D - Math.abs(distance - preferred) / preferred);
        double score = 0.8D + hostUtility + 0.3D * rangeFit + 0.2D * resourceRatio + 0.1D * jutsu.power();
        if (healthRatio < 0.5D) {
            // A hurt ninja leans on its jutsu.
            score += 0.15D;
        }
        // Each recent use costs 0.12 here against 0.08 for taijutsu, so jutsu go stale faster. A
        // negative count costs nothing.
        return score - 0.12D * Math.max(0, recentUses);
    }
}
