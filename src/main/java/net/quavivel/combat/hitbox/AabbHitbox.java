package net.quavivel.combat.hitbox;

/** A box in front of the attacker: depth, width and vertical reach. */
public record AabbHitbox(double range, double width, double verticalRange) implements HitboxShape {
}
