package net.quavivel.client;

/** Whether the ninja card overlay is showing; the input handler closes it whenever a screen opens. */
public final class CartaNinjaOverlayState {
    private static boolean open;

    private CartaNinjaOverlayState() {
    }

    public static boolean isOpen() {
        return open;
    }

    public static void open() {
        open = true;
    }

    public static void close() {
        open = false;
    }
}
