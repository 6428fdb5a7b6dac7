package net.quavivel.ai;

/** Tags a jutsu descriptor can carry to change how the brain treats it. */
public enum NYDOAICombatTag {
    /** Selected and released only while the actor can see its target. */
    REQUIRES_LINE_OF_SIGHT
}
