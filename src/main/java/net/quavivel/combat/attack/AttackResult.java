package net.quavivel.combat.attack;

/** Outcome of AttackExecutor.begin: whether the attack started, and a reason code (0 = started, 1 = gated). */
public record AttackResult(boolean executed, int reason) {
    /**
     * The shared gated outcome: not executed, reason 1.
     */
    public static final AttackResult FAILED = new AttackResult(false, 1);
}
