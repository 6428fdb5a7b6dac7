// Stand-in for PlayerAnimator's KeyframeAnimation: a clip's timing (begin, end, stop, loop and return tick) and its
// extra data (the name); bone keyframes are not kept since nothing is drawn.
package dev.kosmx.playerAnim.core.data;

import java.util.HashMap;
import java.util.Map;

public final class KeyframeAnimation {
    public final int beginTick;
    public final int endTick;
    public final int stopTick;
    public final boolean isInfinite;
    public final int returnToTick;
    public final Map<String, Object> extraData = new HashMap<>();

    public KeyframeAnimation(int beginTick, int endTick, int stopTick, boolean isInfinite, int returnToTick) {
        this.beginTick = beginTick;
        this.endTick = Math.max(beginTick, endTick);
        this.stopTick = Math.max(this.endTick, stopTick);
        this.isInfinite = isInfinite;
        this.returnToTick = Math.max(beginTick, Math.min(returnToTick, this.endTick));
    }
}
