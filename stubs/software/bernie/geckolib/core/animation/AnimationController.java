// Stand-in for GeckoLib's AnimationController: runs its state handler and keeps the animation it picked (nothing is drawn).
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentAnimation;
    private State animationState = State.STOPPED;
    private boolean needsAnimationReload;
    private GeoModel<T> lastModel;
    private double seekTime;
    private double stageStart;
    private int stageIndex;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    /**
     * Starts the animation when it differs from the current one or a reset was forced; the same animation again
     * leaves the controller as it is. With a model known, a clip missing from its animation file stops the controller.
     */
    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            this.currentAnimation = null;
            this.animationState = State.STOPPED;
            return;
        }
        if (!needsAnimationReload && animation.equals(currentAnimation)) {
            return;
        }
        // Before any process call no model is known and the animation starts unchecked; GeckoLib
        // stops the controller then.
        if (lastModel != null) {
            for (RawAnimation.Stage stage : animation.getAnimationStages()) {
                if (lastModel.getAnimation(animatable, stage.animationName()) == null) {
                    this.animationState = State.STOPPED;
                    return;
                }
            }
        }
        this.currentAnimation = animation;
        this.needsAnimationReload = false;
        this.stageIndex = 0;
        this.stageStart = seekTime;
        this.animationState = State.TRANSITIONING;
    }

    public State getAnimationState() {
        return animationState;
    }

    /** Makes the next setAnimation start its animation from the beginning, even the same one. */
    public void forceAnimationReset() {
        this.needsAnimationReload = true;
    }

    /**
     * One animation step at seekTime (ticks): the handler picks the animation, a finished transition starts it,
     * and a finished PLAY_ONCE stage moves to the next stage or stops the controller; LOOP stages restart.
     */
    public void process(GeoModel<T> model, AnimationState<T> state, double seekTime) {
        this.lastModel = model;
        this.seekTime = seekTime;
        if (handleAnimationState(state.withController(this)) == PlayState.STOP || currentAnimation == null) {
            this.animationState = State.STOPPED;
            return;
        }
        if (animationState == State.TRANSITIONING && seekTime - stageStart >= transitionLength) {
            this.animationState = State.RUNNING;
            this.stageStart = seekTime;
        }
        if (animationState != State.RUNNING) {
            return;
        }
        RawAnimation.Stage stage = currentAnimation.getAnimationStages().get(stageIndex);
        Animation clip = model.getAnimation(animatable, stage.animationName());
        if (clip == null || seekTime - stageStart < clip.length()) {
            return;
        }
        this.stageStart = seekTime;
        if (!"LOOP".equals(stage.loopType())) {
            if (stageIndex + 1 < currentAnimation.getAnimationStages().size()) {
                stageIndex++;
            } else {
                this.animationState = State.STOPPED;
            }
        }
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    /** Asks the handler what to play; a STOP result clears the current animation. */
    public PlayState handleAnimationState(AnimationState<T> state) {
        PlayState result = stateHandler.handle(state);
        if (result == PlayState.STOP) {
            // GeckoLib's handleAnimationState only returns the handler's result; clearing here
            // makes the same animation start anew later.
            currentAnimation = null;
        }
        return result;
    }

    public enum State {
        RUNNING, TRANSITIONING, PAUSED, STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
