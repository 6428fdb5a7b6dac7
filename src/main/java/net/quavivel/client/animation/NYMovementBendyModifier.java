package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;

/**
 * Pose and bend correction for air dodges, rolls and flips: body curl. Sits in the clip's modifier chain; the clip id tells which
 * correction set applies.
 */
public class NYMovementBendyModifier extends AbstractModifier {
    /**
     * Clip id fixed at construction. It picks the correction set, so one instance serves exactly
     * one clip.
     */
    private final String animationId;

    public NYMovementBendyModifier(String animationId) {
        this.animationId = animationId;
    }

    public String getAnimationId() {
        return animationId;
    }
}
