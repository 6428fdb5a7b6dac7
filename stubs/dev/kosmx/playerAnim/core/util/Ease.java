// Stand-in for PlayerAnimator's Ease: easing curves over 0..1.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    LINEAR,
    INOUTSINE;

    public float invoke(float t) {
        return this == LINEAR ? t : (float) (-(Math.cos(Math.PI * t) - 1.0) / 2.0);
    }
}
