package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;

/**
 * Pose and bend correction for greatsword carry, guard and swing clips: two-handed grip pose. Sits in the clip's modifier chain; the clip id tells which
 * correction set applies.
 */
public class NYGreatswordPoseModifier extends AbstractModifier {
    /**
     * The id is final, so one instance serves one clip id, and a different clip needs a new
     * modifier.
     */
    private final String animationId;

    public NYGreatswordPoseModifier(String animationId) {
        this.animationId = animationId;
    }

    public String getAnimationId() {
        return animationId;
    }
}
