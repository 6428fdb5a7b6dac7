// Stand-in for GeckoLib's RawAnimation: an ordered list of (animation name, loop type) stages.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * GeckoLib also has hold, wait and repeat stages; these are absent here.
 */
public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, "PLAY_ONCE"));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, "LOOP"));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }

    /** Two raw animations are the same when their stages are, as GeckoLib compares them. */
    @Override
    public boolean equals(Object other) {
        return other instanceof RawAnimation raw && raw.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    public record Stage(String animationName, String loopType) {
    }
}
