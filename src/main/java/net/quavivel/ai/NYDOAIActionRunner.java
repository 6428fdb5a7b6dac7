/*
 * Holds one actor's action state: at most one running NYDOAIActionInstance with its phase and
 * next-marker index, per-action ready times, and the ids of the last eight starts. The brain calls
 * canStart or tryStart to begin an action, tick once per server tick while one runs, and cancel to
 * end it early. Each transition calls back into the brain. The runner clears or checks current
 * around those calls, so a callback may cancel or replace the action.
 */
package net.quavivel.ai;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Runs one action at a time through wind-up, active and recovery, firing its markers and lifecycle callbacks on
 * the brain, and keeps per-action cooldowns and a short history of recent starts.
 */
public final class NYDOAIActionRunner {
    private static final int HISTORY = 8;

    /**
     * Game time from which each action id may start again; an id never recorded counts as ready.
     */
    private final Map<ResourceLocation, Long> readyAt = new HashMap<>();
    private final Deque<ResourceLocation> recent = new ArrayDeque<>();
    @Nullable
    private NYDOAIActionInstance current;
    private NYDOAIActionPhase phase = NYDOAIActionPhase.IDLE;
    /**
     * Index into the definition's sorted markers of the first one not yet fired.
     */
    private int nextMarker;

    @Nullable
    public NYDOAIActionInstance current() {
        return current;
    }

    public NYDOAIActionPhase phase() {
        return phase;
    }

    public boolean isOffCooldown(ResourceLocation actionId, long now) {
        return readyAt.getOrDefault(actionId, Long.MIN_VALUE) <= now;
    }

    public int recentUseCount(ResourceLocation actionId) {
        int count = 0;
        for (ResourceLocation id : recent) {
            if (id.equals(actionId)) {
                count++;
            }
        }
        return count;
    }

    /** Free to start when idle, or when the new action outranks one still winding up. */
    public boolean canStart(Mob actor, NYDOAIActionDefinition definition) {
        if (!actor.m_6084_() || !isOffCooldown(definition.id(), actor.m_9236_().m_46467_())) {
            return false;
        }
        // Equal priority cannot preempt, and nothing preempts an action past WINDUP.
        return current == null
                || phase == NYDOAIActionPhase.WINDUP && definition.priority() > current.definition().priority();
    }

    public boolean tryStart(Mob actor, NYDOAIActionInstance action, NYDOAIBrain<?> brain) {
        NYDOAIActionDefinition definition = action.definition();
        if (!canStart(actor, definition)) {
            return false;
        }
        if (current != null) {
            // The replaced action gets its cancel cooldown and onActionCancelled before the new
            // one gets onActionStarted.
            cancel(actor, brain, NYDOAIActionCancelReason.INTERRUPTED);
        }
        long now = actor.m_9236_().m_46467_();
        current = action;
        // phaseAt(0) is null only when all phase lengths are 0; such an action then starts in
        // RECOVERY and finishes on its first tick, after firing any markers.
        phase = definition.phaseAt(0) == null ? NYDOAIActionPhase.RECOVERY : definition.phaseAt(0);
        nextMarker = 0;
        if (definition.cooldownPolicy() == NYDOAIActionDefinition.CooldownPolicy.ON_START) {
            // Example: started at game time 100 with cooldownTicks 40, the id is ready again from
            // 140.
            readyAt.put(definition.id(), now + definition.cooldownTicks());
        }
        recent.addLast(definition.id());
        if (recent.size() > HISTORY) {
            recent.removeFirst();
        }
        if (definition.movementSpeed() <= 0.0F || definition.movementPolicy()
                == NYDOAIActionDefinition.MovementPolicy.ROOT_MOTION) {
            NYDOAIMovementController.stop(actor);
        }
        brain.onActionStarted(actor, action);
        return true;
    }

    /**
     * Advances the running action by one tick: aim, phase, due markers, finish. Returns whether it still runs.
     */
    boolean tick(Mob actor, NYDOAIBrain<?> brain, @Nullable LivingEntity target) {
        NYDOAIActionInstance action = current;
        if (action == null) {
            return false;
        }
        NYDOAIActionDefinition definition = action.definition();
        if (target == null && definition.targetLossPolicy() == NYDOAIActionDefinition.TargetLossPolicy.CANCEL) {
            cancel(actor, brain, NYDOAIActionCancelReason.TARGET_LOST);
            return false;
        }
        action.track(actor, target);
        turnToward(actor, action.aimDirection(), definition.maxTurnDegreesPerTick());

        long elapsed = actor.m_9236_().m_46467_() - action.startedAtGameTime();
        NYDOAIActionPhase phaseNow = definition.phaseAt(elapsed);
        // The callback fires only on a change of phase and may cancel or replace the action, which
        // the identity check catches.
        if (phaseNow != null && phaseNow != phase) {
            phase = phaseNow;
            brain.onActionPhaseChanged(actor, action, phaseNow);
            if (current != action) {
                return false;
            }
        }
        List<NYDOAIActionMarker> markers = definition.markers();
        // Several markers can be due in one tick, and they all fire in tick order: with markers at
        // 3 and 4 and elapsed jumping from 2 to 5, both fire on the tick at 5.
        while (nextMarker < markers.size() && markers.get(nextMarker).tick() <= elapsed) {
            brain.onActionMarker(actor, action, markers.get(nextMarker++));
            // A marker can end the action (a parried hit cancels it); nothing more runs for it then.
            if (current != action) {
                return false;
            }
        }
        if (phaseNow == null) {
            // State is reset before onActionFinished, so the brain sees an idle runner and may
            // start another action from the callback.
            current = null;
            phase = NYDOAIActionPhase.IDLE;
            if (definition.cooldownPolicy() == NYDOAIActionDefinition.CooldownPolicy.ON_FINISH) {
                readyAt.put(definition.id(), actor.m_9236_().m_46467_() + definition.cooldownTicks());
            }
            brain.onActionFinished(actor, action);
            return false;
        }
        return true;
    }

    public void cancel(Mob actor, NYDOAIBrain<?> brain, NYDOAIActionCancelReason reason) {
        NYDOAIActionInstance action = current;
        if (action == null) {
            return;
        }
        current = null;
        phase = NYDOAIActionPhase.IDLE;
        long until = actor.m_9236_().m_46467_() + action.definition().cancelCooldownTicks();
        // Max keeps a longer cooldown already set: an ON_START ready time of 140 survives a cancel
        // at 105 with cancelCooldownTicks 10, which would give only 115.
        readyAt.merge(action.definition().id(), until, Math::max);
        brain.onActionCancelled(actor, action, reason);
    }

    private static void turnToward(Mob actor, Vec3 direction, float maxDegrees) {
        if (direction.m_82556_() < 1.0E-8D) {
            return;
        }
        // The yaw step is clamped to maxDegrees either way, so at the default 30 a 90 degree
        // difference takes three ticks.
        float wanted = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * (180.0D / Math.PI)) - 90.0F;
        float delta = Mth.m_14177_(wanted - actor.m_146908_());
        float step = Math.max(-maxDegrees, Math.min(maxDegrees, delta));
        actor.m_146922_(actor.m_146908_() + step);
    }
}
