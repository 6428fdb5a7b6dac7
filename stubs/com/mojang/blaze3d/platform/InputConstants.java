// Stand-in for Mojang's InputConstants: input keys by type and code, and the raw keyboard state (what GLFW would
// report) that the stand-in keyboard handler updates.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    private static final Set<Integer> DOWN_KEYS = new HashSet<>();

    private InputConstants() {
    }

    /** isKeyDown(window, key) */
    public static boolean m_84830_(long window, int key) {
        // The window is ignored here; Minecraft asks GLFW for that window's key state.
        synchronized (DOWN_KEYS) {
            return DOWN_KEYS.contains(key);
        }
    }

    /** Called by the stand-in keyboard handler with each GLFW key event. */
    public static void recordKey(int key, boolean down) {
        synchronized (DOWN_KEYS) {
            if (down) {
                DOWN_KEYS.add(key);
            } else {
                DOWN_KEYS.remove(key);
            }
        }
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /** getOrCreate(code) */
        public Key m_84895_(int code) {
            return new Key(this, code);
        }
    }

    public record Key(Type type, int value) {
    }
}
