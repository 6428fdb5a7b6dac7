package net.quavivel.system;

/** The Sharingan's growth in battle; registered on the Forge bus by V6Bootstrap, it has nothing to track. */
public final class SharinganProgression {
    /**
     * Private, so the class is only registered and never instantiated.
     */
    private SharinganProgression() {
    }
}
