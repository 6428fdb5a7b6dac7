// Stand-in for PlayerAnimator's AnimationStack: a player's animation layers by priority, ticked together.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AnimationStack implements IAnimation {
    private record Entry(int priority, IAnimation layer) {
    }

    private final List<Entry> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Entry(priority, layer));
        layers.sort(Comparator.comparingInt(Entry::priority));
    }

    @Override
    public boolean isActive() {
        return layers.stream().anyMatch(e -> e.layer().isActive());
    }

    @Override
    public void tick() {
        // Every layer is ticked here, active or not, whereas PlayerAnimator's stack ticks only the
        // layers that report isActive.
        for (Entry entry : layers) {
            entry.layer().tick();
        }
    }
}
