package net.quavivel.ai;

/** The high-level state a brain reports on its blackboard. */
public enum NYDOAIBrainState {
    /**
     * IDLE is the state every new blackboard starts in.
     */
    IDLE,
    COMBAT,
    PURSUIT,
    RETREAT,
    RETURN_HOME,
    /** The host took control away from the brain. */
    SCRIPTED
}
