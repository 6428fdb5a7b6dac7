package net.quavivel.combat.hitbox;

/** A swept arc; resolved as a cone of the same reach and angle. */
public record ArcHitbox(double range, double widthDegrees, double verticalRange) implements HitboxShape {
}
