package net.quavivel.ai;

/** Where a running action stands: wind-up, the active (hitting) window, recovery; IDLE when none runs. */
public enum NYDOAIActionPhase {
    /**
     * phaseAt() never returns IDLE; only the runner uses it, when no action runs.
     */
    IDLE,
    WINDUP,
    ACTIVE,
    RECOVERY
}
