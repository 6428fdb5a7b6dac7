package net.quavivel.combat.weapon;

/**
 * Attack and guard numbers of a weapon class. The family names the attack set
 * ("taijutsu", "weapon", "sword", "greatsword").
 */
public record WeaponProfile(String id, double reach, double widthDegrees, float damageBonus, float knockbackBonus,
        int cooldownBonusTicks, String family, float guardReduction, float guardStability, double guardArcDegrees,
        float guardKnockbackMultiplier) {
    /**
     * Guard quality used to pick the better guarding hand: reduction and stability weigh most, a
     * wider arc and less knockback add a little.
     */
    public double guardScore() {
        // For example, reduction 0.5, stability 0.6, an arc of 180 and a knockback multiplier of
        // 0.8 give 0.5 + 0.3 + 0.5 + 0.05 = 1.35.
        return guardReduction + guardStability * 0.5 + guardArcDegrees / 360.0 + (1.0 - guardKnockbackMultiplier) * 0.25;
    }
}
