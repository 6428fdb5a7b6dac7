package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;

/**
 * Pose and bend correction for katon breath clips: torso lean while breathing fire. Sits in the clip's modifier chain; the clip id tells which
 * correction set applies.
 */
public class NYKatonBendyModifier extends AbstractModifier {
    /**
     * Clip id fixed at construction. It picks the correction set, so one instance serves exactly
     * one clip.
     */
    private final String animationId;

    public NYKatonBendyModifier(String animationId) {
        this.animationId = animationId;
    }

    public String getAnimationId() {
        return animationId;
    }
}
