package net.quavivel.combat.attack;

/** Strike category of an attack; picks its sounds, particles and contact height. */
public enum CombatImpactType {
    PUNCH,
    KICK,
    DASH,
    GROUND,
    SLASH,
    PIERCE,
    BLUNT,
    CHAKRA
}
