// Stand-in for PlayerAnimator's KeyframeAnimationPlayer: plays a keyframe clip tick by tick (looping clips wrap
// back to their return tick); first-person mode and configuration are kept for the renderer.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

/**
 * Unlike PlayerAnimator's player, this one computes no bone transforms (no setupAnim or
 * get3DTransform) and has no getter for the first-person configuration it stores.
 */
public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();
    private int currentTick;

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this.data = data;
        this.currentTick = data.beginTick;
    }

    public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode mode) {
        this.firstPersonMode = mode;
        return this;
    }

    public KeyframeAnimationPlayer setFirstPersonConfiguration(FirstPersonConfiguration configuration) {
        this.firstPersonConfiguration = configuration;
        return this;
    }

    public FirstPersonMode getFirstPersonMode() {
        return firstPersonMode;
    }

    public KeyframeAnimation getData() {
        return data;
    }

    public int getTick() {
        return currentTick;
    }

    @Override
    public boolean isActive() {
        return data.isInfinite || currentTick <= data.stopTick;
    }

    @Override
    public void tick() {
        if (!isActive()) {
            return;
        }
        currentTick++;
        if (data.isInfinite && currentTick > data.endTick) {
            currentTick = data.returnToTick;
        }
    }
}
