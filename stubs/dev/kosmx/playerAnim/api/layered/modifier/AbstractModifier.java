// Stand-in for PlayerAnimator's AbstractModifier: wraps the next animation in a layer's chain and passes through.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.layered.IAnimation;

public abstract class AbstractModifier implements IAnimation {
    protected IAnimation anim;

    public void setAnim(IAnimation anim) {
        this.anim = anim;
    }

    /** Whether the owning layer may drop this modifier. */
    public boolean canRemove() {
        return false;
    }

    @Override
    public boolean isActive() {
        return anim != null && anim.isActive();
    }

    @Override
    public void tick() {
        if (anim != null) {
            anim.tick();
        }
    }
}
