// Stand-in for Minecraft's Component: chat text; factories for literal and translatable text.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** Plain text of this component followed by its siblings. */
    @Override
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }
}
