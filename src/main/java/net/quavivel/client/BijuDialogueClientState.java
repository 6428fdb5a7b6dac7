package net.quavivel.client;

/** Client cache of the tailed-beast dialogue lines, dropped on logout; nothing sends the client any. */
public final class BijuDialogueClientState {
    private BijuDialogueClientState() {
    }

    public static void clear() {
    }
}
