package net.quavivel.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Client cache of the tailed-beast dialogue lines shown this session; dropped on logout. */
public final class BijuDialogueClientState {
    private static final List<Component> LINES = new ArrayList<>();

    private BijuDialogueClientState() {
    }

    public static synchronized void add(Component line) {
        LINES.add(line);
    }

    public static synchronized List<Component> lines() {
        return List.copyOf(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
