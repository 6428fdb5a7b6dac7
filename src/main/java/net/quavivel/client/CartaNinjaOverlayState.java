package net.quavivel.client;

/** The ninja card overlay; the input handler closes it whenever a screen opens, and nothing opens it. */
public final class CartaNinjaOverlayState {
    private CartaNinjaOverlayState() {
    }

    public static void close() {
    }
}
