package net.quavivel.ai;

/** Outcome of a hit query: skipped when the tick's query budget was spent, else candidates seen and hits landed. */
public record NYDOAIAreaQueryResult(boolean skipped, int candidates, int hits) {
    /**
     * Zero candidates and hits, so callers that add counts need no special case.
     */
    public static final NYDOAIAreaQueryResult SKIPPED = new NYDOAIAreaQueryResult(true, 0, 0);
}
