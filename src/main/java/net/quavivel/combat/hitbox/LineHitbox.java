package net.quavivel.combat.hitbox;

/** A thrust line of the given reach and width; resolved as a narrow cone. */
public record LineHitbox(double range, double width, double verticalRange) implements HitboxShape {
}
