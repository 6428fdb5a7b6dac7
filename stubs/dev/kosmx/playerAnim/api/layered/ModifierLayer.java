// Stand-in for PlayerAnimator's ModifierLayer: an animation slot behind a chain of modifiers (first modifier
// outermost); fades are added as modifiers and drop out once finished.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private T animation;

    public ModifierLayer() {
        this(null);
    }

    @SafeVarargs
    public ModifierLayer(T animation, AbstractModifier... modifiers) {
        this.animation = animation;
        this.modifiers.addAll(Arrays.asList(modifiers));
        link();
    }

    public void addModifierLast(AbstractModifier modifier) {
        modifiers.add(modifier);
        link();
    }

    public List<AbstractModifier> getModifiers() {
        return List.copyOf(modifiers);
    }

    public T getAnimation() {
        return animation;
    }

    public void setAnimation(T animation) {
        this.animation = animation;
        link();
    }

    /**
     * Swaps the animation in; the old one (when it is still playing, or always with fadeFromNothing) is blended out
     * through the fade modifier, which removes itself when its length has run.
     */
    public void replaceAnimationWithFade(AbstractFadeModifier fade, T newAnimation, boolean fadeFromNothing) {
        if (fadeFromNothing || animation != null && animation.isActive()) {
            fade.setBeginAnimation(animation);
            modifiers.add(0, fade);
        }
        setAnimation(newAnimation);
    }

    private void link() {
        for (int i = 0; i < modifiers.size(); i++) {
            modifiers.get(i).setAnim(i + 1 < modifiers.size() ? modifiers.get(i + 1) : animation);
        }
    }

    @Override
    public boolean isActive() {
        return modifiers.isEmpty() ? animation != null && animation.isActive() : modifiers.get(0).isActive();
    }

    @Override
    public void tick() {
        if (modifiers.removeIf(AbstractModifier::canRemove)) {
            link();
        }
        if (!modifiers.isEmpty()) {
            modifiers.get(0).tick();
        } else if (animation != null) {
            animation.tick();
        }
    }
}
