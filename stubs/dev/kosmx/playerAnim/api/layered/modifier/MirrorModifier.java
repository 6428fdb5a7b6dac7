// Stand-in for PlayerAnimator's MirrorModifier: swaps left and right of the wrapped animation when enabled.
package dev.kosmx.playerAnim.api.layered.modifier;

public class MirrorModifier extends AbstractModifier {
    private final boolean enabled;

    public MirrorModifier(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
