package net.quavivel.combat.hitbox;

/** A horizontal cone in front of the attacker: reach, full opening angle and vertical reach. */
public record ConeHitbox(double range, double widthDegrees, double verticalRange) implements HitboxShape {
}
