package net.quavivel.ai;

/** Why a running action was stopped before it finished. */
public enum NYDOAIActionCancelReason {
    /** The host refused the cast or could not pay for it. */
    HOST_REJECTED,
    /** A defender's timed guard parried the attack. */
    PARRIED,
    /** The brain no longer allows the action to continue, or a higher-priority action replaced it. */
    INTERRUPTED,
    /** The action's target is gone and its target-loss policy cancels. */
    TARGET_LOST,
    /** The actor's execution was suspended (stagger, disabled engagement, host block). */
    SUSPENDED
}
