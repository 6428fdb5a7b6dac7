package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;

/** Held-item hand offsets for one player's clip, added when the matching gate's shouldAttach allows it. */
public class NYItemHandFixedOffsetsModifier extends AbstractModifier {
    /**
     * Entity and clip this modifier belongs to. Both are fixed at construction, so one instance
     * serves a single player's clip.
     */
    private final int entityId;
    private final String animationId;

    public NYItemHandFixedOffsetsModifier(int entityId, String animationId) {
        this.entityId = entityId;
        this.animationId = animationId;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getAnimationId() {
        return animationId;
    }
}
