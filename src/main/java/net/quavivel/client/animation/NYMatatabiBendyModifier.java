package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;

/**
 * Pose and bend correction for Matatabi style clips. Sits in the clip's modifier chain; the clip id tells which
 * correction set applies.
 */
public class NYMatatabiBendyModifier extends AbstractModifier {
    /**
     * Clip id fixed at construction. It picks the correction set, so one instance serves one clip.
     */
    private final String animationId;

    public NYMatatabiBendyModifier(String animationId) {
        this.animationId = animationId;
    }

    public String getAnimationId() {
        return animationId;
    }
}
