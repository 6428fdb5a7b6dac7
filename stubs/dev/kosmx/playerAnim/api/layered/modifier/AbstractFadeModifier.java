// Stand-in for PlayerAnimator's AbstractFadeModifier: blends from the previous animation to the next over a number
// of ticks along an easing curve.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

public abstract class AbstractFadeModifier extends AbstractModifier {
    protected final int length;
    protected int time;
    private IAnimation beginAnimation;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(float progress) {
                return ease.invoke(progress);
            }
        };
    }

    /** Weight of the new animation at this progress (0..1). */
    protected abstract float getAlpha(float progress);

    public void setBeginAnimation(IAnimation beginAnimation) {
        this.beginAnimation = beginAnimation;
    }

    @Override
    public boolean canRemove() {
        return time >= length;
    }

    @Override
    public boolean isActive() {
        return super.isActive() || time < length && beginAnimation != null && beginAnimation.isActive();
    }

    @Override
    public void tick() {
        time++;
        if (beginAnimation != null) {
            beginAnimation.tick();
        }
        super.tick();
    }
}
