// Stand-in for LWJGL's GLFW: the key, button and action constants the input code compares against.
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    private GLFW() {
    }
}
