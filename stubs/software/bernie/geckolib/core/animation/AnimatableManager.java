// Stand-in for GeckoLib's AnimatableManager: the named controllers an animatable registered.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    @SuppressWarnings("unchecked")
    private void addController(AnimationController<?> controller) {
        controllers.put(controller.getName(), (AnimationController<T>) controller);
    }

    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        private ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers) {
                manager.addController(controller);
            }
            return this;
        }
    }
}
