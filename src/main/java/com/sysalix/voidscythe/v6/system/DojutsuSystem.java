package com.sysalix.voidscythe.v6.system;

/**
 * Server side of the dojutsu keys (Z, G, H, J); registered on the Forge bus by V6Bootstrap. No eye power reads
 * them: turning the eyes on or off with J is quavivel's KeyBindings' job.
 */
public final class DojutsuSystem {
    /**
     * There are no handlers and no instances; the class only holds this private constructor.
     */
    private DojutsuSystem() {
    }
}
