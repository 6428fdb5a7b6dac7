package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * The per-tick template every AI brain runs: execution gate, actor upkeep, target validation, the running action
 * (phases, markers, root motion) or, when none ran this tick, a new decision. Brains are shared; per-actor state
 * lives in the {@link NYDOAIRuntime}.
 */
public abstract class NYDOAIBrain<T extends Mob> {
    /** One server tick of the actor's AI. */
    public final void tick(T actor, NYDOAIRuntime runtime) {
        // Runs only server-side for living actors. A dead actor's running action is left as is,
        // not cancelled.
        if (actor.m_9236_().m_5776_() || !actor.m_6084_()) {
            return;
        }
        if (!isExecutionAllowed(actor, runtime)) {
            // A blocked tick cancels any running action as SUSPENDED before the brain is told.
            // With no action, the cancel does nothing.
            runtime.actions().cancel(actor, this, NYDOAIActionCancelReason.SUSPENDED);
            onExecutionSuspended(actor, runtime);
            return;
        }
        // Deferred queries run only on allowed ticks, before upkeep and targeting.
        runtime.runDeferredQueries();
        maintainActor(actor, runtime);

        LivingEntity target = actor.m_5448_();
        // An invalid target is cleared on the actor and the runtime before onTargetLost, so the
        // hook sees it already dropped.
        if (target != null && !isTargetStillValid(actor, target)) {
            actor.m_6710_(null);
            runtime.observeTarget(actor, null);
            onTargetLost(actor, target, runtime);
            target = null;
        } else if (target == null && runtime.blackboard().holdsTarget()) {
            runtime.observeTarget(actor, null);
            onTargetCleared(actor, runtime);
        } else {
            runtime.observeTarget(actor, target);
        }

        NYDOAIActionInstance action = runtime.actions().current();
        if (action != null) {
            if (!canContinueAction(actor, action, runtime)) {
                runtime.actions().cancel(actor, this, NYDOAIActionCancelReason.INTERRUPTED);
            } else {
                // Aim and target loss follow the action's captured target, not the actor's current
                // one. Outside a ServerLevel it is null, which cancels CANCEL actions.
                LivingEntity frozenTarget = actor.m_9236_() instanceof ServerLevel level
                        ? action.resolveTarget(level) : null;
                // Per-action work and root motion run only while the runner reports the action
                // still running.
                if (runtime.actions().tick(actor, this, frozenTarget)) {
                    tickRunningAction(actor, action, frozenTarget, runtime);
                    if (action.definition().movementPolicy()
                            == NYDOAIActionDefinition.MovementPolicy.ROOT_MOTION) {
                        tickRootMotion(actor, action, frozenTarget, runtime);
                    }
                }
            }
            // An action that ended this tick (finished, cancelled or parried) leaves the next decision to the next
            // tick, behind the execution gate again.
            return;
        }
        // Read from the actor again, not from the local, which may have been set to null above.
        decide(actor, actor.m_5448_(), runtime);
    }

    protected abstract void decide(T actor, @Nullable LivingEntity currentTarget, NYDOAIRuntime runtime);

    /** A target stays valid while it is alive in the actor's level. */
    protected boolean isTargetStillValid(T actor, LivingEntity target) {
        return target.m_6084_() && target.m_9236_() == actor.m_9236_();
    }

    protected abstract boolean isExecutionAllowed(T actor, NYDOAIRuntime runtime);

    protected abstract void onExecutionSuspended(T actor, NYDOAIRuntime runtime);

    protected abstract void maintainActor(T actor, NYDOAIRuntime runtime);

    protected abstract boolean canContinueAction(T actor, NYDOAIActionInstance action, NYDOAIRuntime runtime);

    protected abstract void onTargetLost(T actor, LivingEntity oldTarget, NYDOAIRuntime runtime);

    protected abstract void onTargetCleared(T actor, NYDOAIRuntime runtime);

    protected abstract void tickRunningAction(T actor, NYDOAIActionInstance action,
            @Nullable LivingEntity frozenTarget, NYDOAIRuntime runtime);

    protected abstract void tickRootMotion(T actor, NYDOAIActionInstance action,
            @Nullable LivingEntity frozenTarget, NYDOAIRuntime runtime);

    public abstract void onActionMarker(Mob actor, NYDOAIActionInstance action, NYDOAIActionMarker marker);

    public abstract void onActionStarted(Mob actor, NYDOAIActionInstance action);

    public abstract void onActionPhaseChanged(Mob actor, NYDOAIActionInstance action, NYDOAIActionPhase phase);

    public abstract void onActionFinished(Mob actor, NYDOAIActionInstance action);

    public abstract void onActionCancelled(Mob actor, NYDOAIActionInstance action,
            NYDOAIActionCancelReason reason);
}
