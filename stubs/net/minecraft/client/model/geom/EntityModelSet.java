// Stand-in for Minecraft's EntityModelSet: the layer definitions the mods registered, baked into model parts on demand.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    /**
     * Starts empty, unlike the game's, which holds the vanilla layers.
     */
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** How a layer joins, as the layer-definition event does in the game. */
    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    /** bakeLayer */
    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.m_171564_();
    }
}
