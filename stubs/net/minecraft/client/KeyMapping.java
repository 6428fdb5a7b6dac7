// Stand-in for Minecraft's KeyMapping (with Forge's conflict context): a named control bound to a key or mouse
// button, with a down state and a queue of clicks; the stand-in keyboard and mouse handlers set and click them.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final String category;
    private final IKeyConflictContext conflictContext;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, code, category);
    }

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = conflictContext;
        this.key = type.m_84895_(code);
        synchronized (MAP) {
            MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    /** click(key): one click to the first live mapping on that key (Forge gives a key's clicks to one mapping). */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : lookup(key)) {
            // Key modifiers are not modelled here; Forge also needs a mapping's Shift, Ctrl or Alt
            // modifier to be held.
            if (mapping.conflictContext.isActive()) {
                mapping.clickCount++;
                return;
            }
        }
    }

    /** set(key, down): every mapping on that key follows the key's state. */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : lookup(key)) {
            mapping.m_7249_(down);
        }
    }

    private static List<KeyMapping> lookup(InputConstants.Key key) {
        synchronized (MAP) {
            return new ArrayList<>(MAP.getOrDefault(key, List.of()));
        }
    }

    /** consumeClick: takes one queued click. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** isDown (only while its context is live) */
    public boolean m_90857_() {
        return isDown && conflictContext.isActive();
    }

    /** setDown */
    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    /** getName */
    public String m_90860_() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }
}
