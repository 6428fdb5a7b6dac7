// Stand-in for Minecraft's ServerAdvancementManager: the advancements of the loaded data packs, read from data/<ns>/advancements/<path>.json on the class path.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    public Advancement m_136041_(ResourceLocation id) {
        return loaded.computeIfAbsent(id, key -> {
            String path = "data/" + key.m_135827_() + "/advancements/" + key.m_135815_() + ".json";
            // The JSON is never parsed, unlike in the game.
            return ServerAdvancementManager.class.getClassLoader().getResource(path) == null ? null : new Advancement(key);
        });
    }
}
