package net.quavivel.combat.hitbox;

/** A hit shape HitboxResolver can turn into targets. */
public interface HitboxShape {
}
