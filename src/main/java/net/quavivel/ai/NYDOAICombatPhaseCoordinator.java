package net.quavivel.ai;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;

/** Health-driven combat phases: the actor is in the deepest phase whose health threshold it has fallen to. */
public final class NYDOAICombatPhaseCoordinator {
    /** A phase entered once the actor's health ratio is at or below the threshold. */
    public record Phase(String id, double healthRatioAtOrBelow) {
    }

    @FunctionalInterface
    public interface Listener {
        void onPhaseChanged(@Nullable Phase previous, Phase next);
    }

    private NYDOAICombatPhaseCoordinator() {
    }

    public static void update(Mob actor, NYDOAIRuntime runtime, @Nullable List<Phase> phases, Listener listener) {
        if (phases == null || phases.isEmpty()) {
            return;
        }
        // Same ratio as NYDOAICombatContext.healthRatio.
        double health = actor.m_21223_() / Math.max(1.0D, actor.m_21233_());
        Phase reached = null;
        for (Phase phase : phases) {
            // Keep the lowest threshold the health has reached. List order matters only among
            // equal thresholds, where the first one wins.
            if (health <= phase.healthRatioAtOrBelow()
                    && (reached == null || phase.healthRatioAtOrBelow() < reached.healthRatioAtOrBelow())) {
                reached = phase;
            }
        }
        Phase previous = runtime.combatPhase();
        // With no threshold reached, the stored phase stays. A different phase, deeper or
        // shallower, replaces it and notifies the listener once.
        if (reached != null && !reached.equals(previous)) {
            runtime.setCombatPhase(reached);
            listener.onPhaseChanged(previous, reached);
        }
    }
}
