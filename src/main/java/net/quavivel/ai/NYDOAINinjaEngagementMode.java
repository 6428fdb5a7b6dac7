package net.quavivel.ai;

/** How a ninja engages: AGGRESSIVE attacks unprovoked, DEFENSIVE only answers threats, DISABLED does not fight. */
public enum NYDOAINinjaEngagementMode {
    AGGRESSIVE,
    DEFENSIVE,
    DISABLED
}
