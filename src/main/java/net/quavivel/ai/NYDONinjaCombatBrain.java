/*
 * Runs the combat AI for a ninja-style mob. Each decide tick applies a leash around the blackboard
 * home, keeps or acquires a target, and retreats at low health. Otherwise it lets one taijutsu
 * choice and a bounded scan of host-supplied jutsu compete for the next action, and moves toward
 * or around the target when neither starts. Maintenance ticks apply step height, combat-phase
 * updates, chakra regeneration and taijutsu stamina through the per-actor runtime. Action
 * callbacks then resolve effects: a taijutsu hits at its impact marker, while a jutsu pays chakra
 * and is cast by the host at its release marker.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.attack.CombatFeedback;
import net.quavivel.combat.attack.CombatMotionProfiles;

/*
 * Ninja brain: built-in taijutsu and host-supplied jutsu candidates compete for
 * the next action, and both resolve their damage at action markers.
 */
public final class NYDONinjaCombatBrain<T extends Mob & NYDONinjaAIHost>
        extends NYDOAIBrain<T> {
    /**
     * Salts passed to NYDOAITickGate.isDue together with an interval: this one goes with the
     * 20-tick chakra regeneration, COMBAT_PHASE_SALT with the 5-tick combat-phase update.
     */
    private static final int CHAKRA_REGEN_SALT = 0x5D;
    private static final int COMBAT_PHASE_SALT = 0x39;

    /**
     * Steps run in a fixed order, and each early return skips all later ones: actor leash, target
     * acquisition, target leash, retreat, action selection, then pursuit movement. So a leashed or
     * retreating ninja never starts an action that tick.
     */
    @Override
    protected void decide(
            T actor,
            @Nullable LivingEntity currentTarget,
            NYDOAIRuntime runtime
    ) {
        // Host tuning values go through NYDOAIConfigBounds.boundedPositive with fixed numeric
        // arguments before use. The tether is compared squared below, so a tether of 96 leashes at
        // a squared distance of 9216.
        final double tether = NYDOAIConfigBounds.boundedPositive(
                actor.nydoAITetherRange(), 96.0D, 512.0D);
        final double configuredSpeed = NYDOAIConfigBounds.boundedPositive(
                actor.nydoAIPursuitSpeed(), 1.25D, 3.0D);
        final double configuredGroundCap = NYDOAIConfigBounds.boundedPositive(
                actor.nydoAIMaxGroundSpeed(), 0.45D, 0.65D);
        // One pursuit speed, derived from the configured speed and ground cap, feeds every
        // movement below: return home, retreat (scaled by 1.1 and capped at 3), orbit and
        // approach.
        final double pursuitSpeed =
                NYDOAIMovementController.boundedGroundSpeedModifier(
                        actor, configuredSpeed, configuredGroundCap);
        // A null home disables every leash check here, and insideTether accepts any position in
        // that case.
        final Vec3 home = runtime.blackboard().home();

        // Actor leash. With tether 96, an actor 100 blocks from home gives 10000 > 9216, so it
        // returns home. The target is dropped on both the mob and the runtime, and the RETURN_HOME
        // state is stamped with the game time before moving.
        if (home != null
                && actor.m_20182_().m_82557_(home) > tether * tether) {
            actor.m_6710_(null);
            runtime.observeTarget(actor, null);
            runtime.blackboard().transitionTo(
                    NYDOAIBrainState.RETURN_HOME,
                    actor.m_9236_().m_46467_());
            NYDOAIMovementController.moveTo(
                    actor, runtime, home, pursuitSpeed, 2.0D);
            return;
        }

        // Acquisition only runs when the base brain passed no current target; an existing target
        // is kept as is.
        LivingEntity target = currentTarget;
        if (target == null) {
            final double range = NYDOAIConfigBounds.boundedPositive(
                    actor.nydoAITargetRange(), 48.0D, 128.0D);
            final double verticalRange =
                    NYDOAIConfigBounds.boundedPositive(
                            actor.nydoAITargetVerticalRange(),
                            20.0D,
                            64.0D);
            // The host's preferred target wins only if it is damageable, within range squared,
            // within the vertical gap of the two bounding boxes, and inside the leash. Failing any
            // of these falls back to general acquisition.
            final LivingEntity preferred = actor.nydoAIPreferredTarget();
            if (preferred != null
                    && canDamage(actor, preferred)
                    && NYDOAICombatGeometry.distanceSqr(actor, preferred)
                            <= range * range
                    && NYDOAICombatGeometry.verticalGap(
                            actor.m_20191_(), preferred.m_20191_()) <= verticalRange
                    && insideTether(home, preferred.m_20182_(), tether)) {
                target = preferred;
            } else {
                // Acquisition gets two filters: one for candidates this actor may damage, one for
                // candidates it may attack unprovoked. Both also reject anything outside the
                // leash.
                target = NYDOAITargeting.acquire(
                        actor,
                        runtime,
                        range,
                        verticalRange,
                        candidate -> canDamage(actor, candidate)
                                && insideTether(
                                        home, candidate.m_20182_(), tether),
                        candidate -> canProactivelyTarget(actor, candidate)
                                && insideTether(
                                        home, candidate.m_20182_(), tether));
            }
            // A newly found target is pushed to both the mob and the runtime, so later ticks
            // arrive with it as currentTarget.
            if (target != null) {
                actor.m_6710_(target);
                runtime.observeTarget(actor, target);
            }
        }

        // No target after acquisition leaves the brain idle for this tick.
        if (target == null) {
            runtime.blackboard().transitionTo(
                    NYDOAIBrainState.IDLE,
                    actor.m_9236_().m_46467_());
            return;
        }
        // Target leash. The actor may stand inside the leash while its target has left it; the
        // target is then abandoned in the same way as in the actor-leash case.
        if (home != null
                && target.m_20182_().m_82557_(home) > tether * tether) {
            actor.m_6710_(null);
            runtime.observeTarget(actor, null);
            runtime.blackboard().transitionTo(
                    NYDOAIBrainState.RETURN_HOME,
                    actor.m_9236_().m_46467_());
            NYDOAIMovementController.moveTo(
                    actor, runtime, home, pursuitSpeed, 2.0D);
            return;
        }

        // The game time is read once and reused for every state stamp, cooldown check and stamina
        // call below. COMBAT is set before the retreat check, so RETREAT overrides it within the
        // same tick.
        final long now = actor.m_9236_().m_46467_();
        runtime.blackboard().transitionTo(NYDOAIBrainState.COMBAT, now);
        // The divisor is at least 1, so a max health of 0 cannot divide by zero. Example: 6 health
        // of 40 max gives 0.15.
        final double healthRatio =
                actor.m_21223_()
                        / Math.max(1.0D, actor.m_21233_());
        // The retreat ratio falls back to 0.12, and a threshold of 0 turns retreat off. With 0.12,
        // a ratio of 0.15 keeps fighting while 4 of 40 (0.1) retreats. The retreat call gets 10.0
        // and min(3, pursuitSpeed * 1.1).
        final double retreatThreshold = clampedRatio(
                actor.nydoAIRetreatHealthRatio(), 0.12D);
        if (retreatThreshold > 0.0D
                && healthRatio <= retreatThreshold) {
            runtime.blackboard().transitionTo(
                    NYDOAIBrainState.RETREAT, now);
            NYDOAICombatMovement.retreat(
                    actor,
                    runtime,
                    target,
                    10.0D,
                    Math.min(3.0D, pursuitSpeed * 1.1D));
            return;
        }

        // Only the current chakra is sanitized; the raw maximum goes straight into the ratio and
        // into the scoring context.
        final double maximumChakra = actor.nydoAIMaxChakra();
        final double chakra = NYDOAIChakraRules.sanitizeCurrent(
                actor.nydoAIChakra());
        final float resourceRatio = NYDOAIChakraRules.ratio(
                chakra, maximumChakra);
        // The context carries the distance, squared distance, health ratio, resource ratio and
        // target visibility that the scoring and range checks below read.
        final NYDOAICombatContext<T> context =
                NYDOAICombatContext.of(
                        actor, target, runtime, resourceRatio);

        /*
         * Taijutsu is picked and scored before the jutsu scan, so it does not
         * depend on the jutsu evaluation budget.
         */
        NYDOAITaijutsuAction taijutsu = actor.nydoAIIsTaijutsuModeEnabled()
                ? NYDOAITaijutsuPlanner.select(
                        actor.nydoAITaijutsuStyleId(),
                        runtime.taijutsu(),
                        context.distanceSqr(),
                        now,
                        candidate -> runtime.taijutsu().hasStamina(
                                NYDOAITaijutsuStaminaRules.policy(
                                        actor, candidate).attackCost()))
                : null;
        // A taijutsu on cooldown is nulled, so it can neither start nor hold back a jutsu through
        // the score margin. taijutsuScore is only read when taijutsu is non-null.
        double taijutsuScore = Double.NEGATIVE_INFINITY;
        if (taijutsu != null && runtime.actions().isOffCooldown(taijutsu.action().id(), now)) {
            taijutsuScore = NYDOAITacticalScoring.ninjaTaijutsu(
                    taijutsu.attack(),
                    context.distance(),
                    runtime.taijutsu().chainedLights(),
                    runtime.actions().recentUseCount(taijutsu.action().id()),
                    actor.nydoAITaijutsuUtility(
                            taijutsu.attack(),
                            context));
        } else {
            taijutsu = null;
        }

        /*
         * Jutsu selection is bounded by the profile's evaluation limit and builds
         * no intermediate structures. Movement falls back to the configured melee
         * range when no candidate is usable.
         */
        NYDOAIJutsuDescriptor selected = null;
        // Two bests are tracked. movementCandidate is the top-scoring usable jutsu regardless of
        // range or sight, and steers movement. selected is the top score among those also in range
        // and, when required, visible. Strict comparisons keep the earlier catalog entry on ties.
        NYDOAIJutsuDescriptor movementCandidate = null;
        double selectedScore = Double.NEGATIVE_INFINITY;
        double movementScore = Double.NEGATIVE_INFINITY;
        int evaluated = 0;
        final Iterable<NYDOAIJutsuDescriptor> catalog = actor.nydoAIJutsuCatalog();
        if (!actor.nydoAIIsJutsuBlocked() && catalog != null) {
            for (final NYDOAIJutsuDescriptor jutsu : catalog) {
                // The counter rises before any filter, so null or rejected entries also use up the
                // budget. With a limit of 3, the fourth entry breaks the loop; a limit of 0
                // evaluates nothing.
                if (evaluated++ >= runtime.profile().maxUtilityEvaluations()) {
                    break;
                }
                // Usability filters, in order: loadout, use policy (health ratio and ticks the
                // target has been held), chakra, cooldown, then the host's own veto.
                if (jutsu == null
                        || !actor.nydoAIJutsuLoadout().allows(jutsu.id())
                        || !jutsu.usePolicy().allows(
                                context.healthRatio(),
                                runtime.blackboard().targetHeldTicks(now))
                        || !NYDOAIChakraRules.canPay(
                                chakra, jutsu.chakraCost())
                        || !runtime.actions().isOffCooldown(
                                jutsu.action().id(), now)
                        || !actor.nydoAICanUseJutsu(jutsu, target)) {
                    continue;
                }

                final double score = NYDOAITacticalScoring.ninjaJutsu(
                        jutsu,
                        context.distance(),
                        context.healthRatio(),
                        context.resourceRatio(),
                        runtime.actions().recentUseCount(
                                jutsu.action().id()),
                        actor.nydoAIJutsuUtility(
                                jutsu,
                                context));
                if (score > movementScore) {
                    movementScore = score;
                    movementCandidate = jutsu;
                }
                // Because && binds tighter than ||, the skip happens when the jutsu is out of
                // range, or when it needs line of sight and the target is not visible.
                if (!jutsu.isInRange(context.distanceSqr())
                        || jutsu.hasTag(
                                NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
                                && !context.hasVisibleTarget()) {
                    continue;
                }
                if (score > selectedScore) {
                    selectedScore = score;
                    selected = jutsu;
                }
            }
        }

        /*
         * An available jutsu must beat the taijutsu score by a small margin;
         * anything closer goes to taijutsu.
         */
        if (selected != null
                && (taijutsu == null
                        || selectedScore >= taijutsuScore + 0.1D)
                && runtime.actions().canStart(actor, selected.action())) {
            // Reached when the jutsu wins, for example: taijutsu 0.8 against jutsu 0.85 goes to
            // taijutsu, but 0.9 takes the jutsu. The descriptor's own power is captured, whereas
            // taijutsu always uses 1.0.
            final NYDOAIActionInstance action =
                    NYDOAIActionInstance.capture(
                            selected.action(),
                            selected.id(),
                            actor,
                            target,
                            selected.power());
            // A refused start does not end the tick; the taijutsu branch still gets its chance.
            if (runtime.actions().tryStart(actor, action, this)) {
                return;
            }
        }

        if (taijutsu != null && runtime.actions().canStart(actor, taijutsu.action())) {
            final NYDOAIActionInstance action =
                    NYDOAIActionInstance.capture(
                            taijutsu.action(),
                            taijutsu.id(),
                            actor,
                            target,
                            1.0F);
            // Stamina is spent before the start attempt. If tryStart then refuses, the same cost
            // is restored, so a failed start costs no stamina.
            final NYDOAITaijutsuStaminaRules.Policy stamina =
                    NYDOAITaijutsuStaminaRules.policy(actor, taijutsu);
            if (runtime.taijutsu().trySpendStamina(
                    stamina.attackCost(),
                    now,
                    stamina.regenDelayTicks())) {
                if (runtime.actions().tryStart(actor, action, this)) {
                    return;
                }
                runtime.taijutsu().restoreStamina(
                        stamina.attackCost());
            }
        }

        // The melee range is the approach radius when no jutsu gives a preferred range.
        final double preferredRange = NYDOAIConfigBounds.boundedPositive(
                actor.nydoAIMeleeRange(), 2.75D, 16.0D);
        runtime.blackboard().transitionTo(
                NYDOAIBrainState.PURSUIT, now);
        // Orbit when closer than 72% of the candidate's preferred range. With range 10, distance 6
        // < 7.2 orbits, while distance 8 approaches with a radius of max(melee, 9).
        if (movementCandidate != null
                && context.distance() < movementCandidate.preferredRange() * 0.72D) {
            NYDOAICombatMovement.orbit(
                    actor,
                    runtime,
                    target,
                    movementCandidate.preferredRange(),
                    pursuitSpeed);
        } else {
            // With no candidate and melee range 2.75, the approach stops at 2.75. A candidate with
            // range 2 still gives max(2.75, 1.8) = 2.75.
            final double destinationRadius = movementCandidate == null
                    ? preferredRange
                    : Math.max(
                            preferredRange,
                            movementCandidate.preferredRange() * 0.90D);
            NYDOAICombatMovement.approach(
                    actor, runtime, target, pursuitSpeed, destinationRadius);
        }
    }

    /**
     * Extends the base validity with damageability and the home leash. The leash reads the
     * blackboard through the actor's own runtime.
     */
    @Override
    protected boolean isTargetStillValid(
            T actor,
            LivingEntity target
    ) {
        final double tether = NYDOAIConfigBounds.boundedPositive(
                actor.nydoAITetherRange(), 96.0D, 512.0D);
        return super.isTargetStillValid(actor, target)
                && canDamage(actor, target)
                && insideTether(
                        actor.nydoAIRuntime().blackboard().home(),
                        target.m_20182_(),
                        tether);
    }

    @Override
    protected boolean isExecutionAllowed(
            T actor,
            NYDOAIRuntime runtime
    ) {
        // The host must report this very mob and runtime as its own. Execution is also refused
        // while disabled, staggered, without usable ground movement, or when the host blocks it.
        return actor.nydoAIActor() == actor
                && actor.nydoAIRuntime() == runtime
                && actor.nydoAIEngagementMode()
                        != NYDOAINinjaEngagementMode.DISABLED
                && !runtime.isStaggered(actor.m_9236_().m_46467_())
                && NYDOAIMovementController.hasUsableGroundMovement(actor)
                && !actor.nydoAIIsExecutionBlocked();
    }

    @Override
    protected void onExecutionSuspended(
            T actor,
            NYDOAIRuntime runtime
    ) {
        /* Stamina keeps regenerating while execution is suspended. */
        maintainTaijutsuStamina(actor, runtime);

        /* Only a disabled engagement mode clears the target; other suspensions keep it. */
        if (actor.nydoAIEngagementMode() != NYDOAINinjaEngagementMode.DISABLED) {
            return;
        }

        // Clearing happens on both the mob and the runtime, and the SCRIPTED state is stamped with
        // the current game time.
        actor.m_6710_(null);
        runtime.observeTarget(actor, null);
        runtime.blackboard().transitionTo(
                NYDOAIBrainState.SCRIPTED,
                actor.m_9236_().m_46467_());
    }

    @Override
    protected void maintainActor(
            T actor,
            NYDOAIRuntime runtime
    ) {
        /*
         * Applies the configured step height, bounded to one or two blocks, only
         * when it differs from the current value.
         */
        final float stepHeight =
                (float) NYDOAIConfigBounds.boundedPositive(
                        actor.nydoAIMaxUpStep(), 1.0D, 2.0D);
        // The 0.0001 tolerance avoids rewriting an equal float every tick.
        if (Math.abs(actor.m_274421_() - stepHeight) > 0.0001F) {
            actor.m_274367_(stepHeight);
        }

        /* Combat phases are re-evaluated every 5 ticks. */
        if (NYDOAITickGate.isDue(actor, 5, COMBAT_PHASE_SALT)) {
            NYDOAICombatPhaseCoordinator.update(
                    actor,
                    runtime,
                    actor.nydoAICombatPhases(),
                    actor::nydoAIOnCombatPhaseChanged);
        }

        /* Chakra regenerates once per second through the host's restore call. */
        if (NYDOAITickGate.isDue(actor, 20, CHAKRA_REGEN_SALT)) {
            // The gate fires every 20 ticks, so a per-second rate applies once per firing. Only
            // positive amounts reach the host's restore call.
            final double increase = NYDOAIChakraRules.regenerationAmount(
                    actor.nydoAIChakra(),
                    actor.nydoAIMaxChakra(),
                    actor.nydoAIChakraRegenPerSecond());
            if (increase > 0.0D) {
                actor.nydoAITryRestoreChakra(increase);
            }
        }

        // Stamina is serviced on every maintenance call, outside both tick gates.
        maintainTaijutsuStamina(actor, runtime);
    }

    /** Syncs the maximum taijutsu stamina and ticks its regeneration. */
    private void maintainTaijutsuStamina(
            final T actor,
            final NYDOAIRuntime runtime
    ) {
        // The max is re-applied on every call, so a change from the host takes effect on the next
        // tick. Regeneration is told whether a taijutsu action is running and gets the style's
        // regeneration interval.
        runtime.taijutsu().configureMaxStamina(
                actor.nydoAITaijutsuMaxStamina());
        runtime.taijutsu().tickStamina(
                actor.m_9236_().m_46467_(),
                isTaijutsuActionRunning(runtime),
                NYDOAITaijutsuStaminaRules.regenIntervalTicks(
                        actor.nydoAITaijutsuStyleId()));
    }

    /** True when a taijutsu owns the current action instance. */
    static boolean isTaijutsuActionRunning(
            final NYDOAIRuntime runtime
    ) {
        // A taijutsu is recognised throughout this class by resolving the action's source id in
        // NYDOAITaijutsuCatalog; anything else is treated as a jutsu.
        final NYDOAIActionInstance active = runtime.actions().current();
        return active != null
                && NYDOAITaijutsuCatalog.resolve(active.sourceId()) != null;
    }

    @Override
    protected boolean canContinueAction(
            T actor,
            NYDOAIActionInstance action,
            NYDOAIRuntime runtime
    ) {
        /*
         * Taijutsu actions continue while taijutsu mode is enabled, jutsu actions
         * while jutsu are not blocked.
         */
        final boolean taijutsuAction =
                NYDOAITaijutsuCatalog.resolve(action.sourceId()) != null;
        // The check is re-run on each call, so toggling a mode mid-action changes the answer for
        // the running action.
        return taijutsuAction
                ? actor.nydoAIIsTaijutsuModeEnabled()
                : !actor.nydoAIIsJutsuBlocked();
    }

    @Override
    protected void onTargetLost(
            T actor,
            LivingEntity oldTarget,
            NYDOAIRuntime runtime
    ) {
        // Both target-loss paths stop the mob and reset the runtime's movement state.
        clearPursuit(actor, runtime);
    }

    @Override
    protected void onTargetCleared(
            T actor,
            NYDOAIRuntime runtime
    ) {
        clearPursuit(actor, runtime);
    }

    /**
     * Effects only resolve for a host mob on a server level, with the target resolved from the
     * captured action. Taijutsu and jutsu take separate paths, and each path returns when it
     * finishes.
     */
    @Override
    public void onActionMarker(
            Mob rawActor,
            NYDOAIActionInstance action,
            NYDOAIActionMarker marker
    ) {
        if (!(rawActor instanceof NYDONinjaAIHost host)
                || !(rawActor.m_9236_() instanceof ServerLevel)) {
            return;
        }
        final LivingEntity target =
                action.resolveTarget(
                        (ServerLevel) rawActor.m_9236_());

        final NYDOAITaijutsuAction taijutsu =
                NYDOAITaijutsuCatalog.resolve(action.sourceId());
        if (taijutsu != null) {
            // A taijutsu marker with a missing or no-longer-damageable target has no effect.
            if (target == null || !canDamage(host, target)) {
                return;
            }
            // Only the IMPACT marker applies hits; every other taijutsu marker falls through to
            // the return.
            if (marker.id().equals(NYDOAIActionMarkers.IMPACT)) {
                final NYDOAIRuntime runtime = host.nydoAIRuntime();
                // Hits are filtered by canDamage and applied per hit by the taijutsu impact
                // resolver. retryIfSkipped receives this result plus a supplier that repeats the
                // identical apply call.
                final NYDOAIAreaQueryResult hitResult =
                        NYDOAIHitResolver.apply(
                                rawActor,
                                runtime,
                                target,
                                taijutsu.hitProfile(),
                                hit -> canDamage(host, hit),
                                hit -> NYDOAITaijutsuImpactResolver.apply(
                                        host, taijutsu, action, hit));
                NYDOAIHitResolver.retryIfSkipped(
                        rawActor,
                        runtime,
                        hitResult,
                        () -> NYDOAIHitResolver.apply(
                                rawActor,
                                runtime,
                                target,
                                taijutsu.hitProfile(),
                                hit -> canDamage(host, hit),
                                hit -> NYDOAITaijutsuImpactResolver.apply(
                                        host, taijutsu, action, hit)));
            }
            return;
        }

        // The descriptor must match both the action's source id and its definition id. The search
        // uses the same evaluation budget as decide, so a match lying past the limit is never
        // found and the marker does nothing.
        int inspected = 0;
        final Iterable<NYDOAIJutsuDescriptor> catalog =
                host.nydoAIJutsuCatalog();
        if (catalog == null) {
            return;
        }
        for (final NYDOAIJutsuDescriptor candidate : catalog) {
            if (inspected++ >= host.nydoAIRuntime().profile()
                    .maxUtilityEvaluations()) {
                break;
            }
            if (candidate == null
                    || !candidate.id().equals(action.sourceId())
                    || !candidate.action().id().equals(
                            action.definition().id())) {
                continue;
            }

            // Only the descriptor's own release marker triggers validation, payment and casting.
            final boolean release =
                    marker.id().equals(candidate.releaseMarker());
            if (release) {
                // At release the loadout, use policy and target are checked again, since any of
                // them may have changed during the wind-up. A failure just returns, without
                // cancelling the action.
                if (!host.nydoAIJutsuLoadout().allows(
                                candidate.id())
                        || !jutsuPolicyAllows(host, candidate)
                        || target == null
                        || !canDamage(host, target)) {
                    return;
                }
                // Range is measured here between the two bounding boxes, not taken from the
                // decide-time context.
                final double markerDistance =
                        NYDOAICombatGeometry.distanceSqr(
                                rawActor.m_20191_(),
                                target.m_20191_());
                if (!candidate.isInRange(markerDistance)
                        || !host.nydoAICanUseJutsu(candidate, target)) {
                    return;
                }
                /*
                 * Re-validate an LOS-gated jutsu at release; the line may have
                 * broken after its wind-up began.
                 */
                if (candidate.hasTag(
                                NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
                        && !host.nydoAIRuntime().hasLineOfSight(
                                rawActor,
                                target,
                                () -> rawActor.m_142582_(target))) {
                    return;
                }
            }

            if (!release) {
                /* Markers other than the release marker are forwarded to the host. */
                host.nydoAIHandleJutsuMarker(candidate, action, marker, target);
                return;
            }

            // The cast only proceeds if canPay succeeds and payChakra succeeds. Otherwise the else
            // branch cancels the action as HOST_REJECTED.
            final double cost = candidate.chakraCost();
            if (NYDOAIChakraRules.canPay(host.nydoAIChakra(), cost)
                    && payChakra(host, cost)) {
                final boolean created;
                // A throwing cast refunds the chakra before rethrowing, so the cost is not lost.
                try {
                    created = host.nydoAITryCastJutsu(candidate, target);
                } catch (final RuntimeException exception) {
                    refundChakra(host, cost);
                    throw exception;
                }
                // A refused cast refunds and cancels, and the host never sees the release marker.
                if (!created) {
                    refundChakra(host, cost);
                    host.nydoAIRuntime().actions().cancel(
                            rawActor,
                            this,
                            NYDOAIActionCancelReason.HOST_REJECTED);
                    return;
                }

                /* The host handles the release marker once the cast was accepted. */
                host.nydoAIHandleJutsuMarker(candidate, action, marker, target);

                /* Descriptors that opt in apply their impact profile right at release. */
                final NYDOAIHitProfile immediateImpact = candidate.impactProfile();
                // Opt-in impact at release needs both the flag and a non-null profile; each hit
                // goes to the host's jutsu hit call.
                if (candidate.impactOnRelease() && immediateImpact != null) {
                    final NYDOAIRuntime runtime = host.nydoAIRuntime();
                    final NYDOAIAreaQueryResult hitResult =
                            NYDOAIHitResolver.apply(
                                    rawActor,
                                    runtime,
                                    target,
                                    immediateImpact,
                                    hit -> canDamage(host, hit),
                                    hit -> host.nydoAITryApplyJutsuHit(
                                            candidate,
                                            action,
                                            marker,
                                            hit));
                    NYDOAIHitResolver.retryIfSkipped(
                            rawActor,
                            runtime,
                            hitResult,
                            () -> NYDOAIHitResolver.apply(
                                    rawActor,
                                    runtime,
                                    target,
                                    immediateImpact,
                                    hit -> canDamage(host, hit),
                                    hit -> host.nydoAITryApplyJutsuHit(
                                            candidate,
                                            action,
                                            marker,
                                            hit)));
                }
            } else {
                host.nydoAIRuntime().actions().cancel(
                        rawActor,
                        this,
                        NYDOAIActionCancelReason.HOST_REJECTED);
            }
            return;
        }
    }

    @Override
    public void onActionStarted(
            Mob rawActor,
            NYDOAIActionInstance action
    ) {
        // Taijutsu starts record the style's light count and start time, then play the animation
        // and start feedback. Every started action, taijutsu or not, reaches the host hook.
        if (rawActor instanceof NYDONinjaAIHost host) {
            final NYDOAITaijutsuAction taijutsu =
                    NYDOAITaijutsuCatalog.resolve(action.sourceId());
            if (taijutsu != null) {
                host.nydoAIRuntime().taijutsu().recordStarted(
                        taijutsu,
                        NYDOAITaijutsuCatalog.lightCount(
                                taijutsu.styleId()),
                        rawActor.m_9236_().m_46467_());
                host.nydoAIPlayTaijutsuAnimation(
                        taijutsu.attack(), action);
                CombatFeedback.attackStart(
                        rawActor, taijutsu.attack());
            }
            host.nydoAIOnActionStarted(action);
        }
    }

    @Override
    public void onActionPhaseChanged(
            Mob rawActor,
            NYDOAIActionInstance action,
            NYDOAIActionPhase phase
    ) {
        // Phase changes are only forwarded to the host.
        if (rawActor instanceof NYDONinjaAIHost host) {
            host.nydoAIOnActionPhaseChanged(
                    action,
                    phase);
        }
    }

    @Override
    public void onActionFinished(
            Mob rawActor,
            NYDOAIActionInstance action
    ) {
        if (rawActor instanceof NYDONinjaAIHost host) {
            final NYDOAITaijutsuAction taijutsu =
                    NYDOAITaijutsuCatalog.resolve(action.sourceId());
            // Whiff feedback fires when the taijutsu state reports that the action begun at this
            // start time finished as a whiff.
            if (taijutsu != null
                    && host.nydoAIRuntime().taijutsu().finishWasWhiff(
                            action.startedAtGameTime())) {
                CombatFeedback.whiff(
                        rawActor, taijutsu.attack());
            }
            host.nydoAIOnActionFinished(action);
        }
    }

    @Override
    public void onActionCancelled(
            Mob rawActor,
            NYDOAIActionInstance action,
            NYDOAIActionCancelReason reason
    ) {
        if (rawActor instanceof NYDONinjaAIHost host) {
            // Taijutsu presentation state is cancelled by the action's start time before the host
            // is told.
            if (NYDOAITaijutsuCatalog.resolve(action.sourceId()) != null) {
                host.nydoAIRuntime().taijutsu().cancelPresentation(
                        action.startedAtGameTime());
            }
            host.nydoAIOnActionCancelled(
                    action, reason);
        }
    }

    /**
     * Draws only inside the attack's active window. With startup 4 and active 3, elapsed ticks 4,
     * 5 and 6 draw, and tick 7 stops.
     */
    @Override
    protected void tickRunningAction(
            T actor,
            NYDOAIActionInstance action,
            @Nullable LivingEntity frozenTarget,
            NYDOAIRuntime runtime
    ) {
        /* Visual-only blade trail during the taijutsu attack's active window. */
        final NYDOAITaijutsuAction taijutsu =
                NYDOAITaijutsuCatalog.resolve(action.sourceId());
        if (taijutsu == null
                || !CombatMotionProfiles.resolve(taijutsu.attack())
                        .bladeTrail()) {
            return;
        }

        final long elapsed =
                actor.m_9236_().m_46467_()
                        - action.startedAtGameTime();
        if (elapsed < taijutsu.attack().startupTicks()
                || elapsed >= taijutsu.attack().startupTicks()
                        + taijutsu.attack().activeTicks()) {
            return;
        }

        Vec3 direction =
                action.effectiveAimPoint(frozenTarget)
                        .m_82546_(actor.m_20182_());
        // The vertical component is zeroed. An aim point straight above or below leaves a
        // near-zero vector, and the check below then skips the trail.
        direction = new Vec3(direction.f_82479_, 0.0D,
                direction.f_82481_).m_82541_();
        if (direction.m_82556_() > 1.0E-8D) {
            CombatFeedback.weaponTrail(
                    actor,
                    taijutsu.attack(),
                    direction,
                    elapsed);
        }
    }

    @Override
    protected void tickRootMotion(
            T actor,
            NYDOAIActionInstance action,
            @Nullable LivingEntity frozenTarget,
            NYDOAIRuntime runtime
    ) {
        /*
         * Applies a one-time dash impulse toward the aim point for taijutsu with
         * a dash, shortly before startup ends and only if the path is free.
         */
        final NYDOAITaijutsuAction taijutsu =
                NYDOAITaijutsuCatalog.resolve(action.sourceId());
        if (taijutsu == null
                || taijutsu.attack().dashImpulse() <= 0.0D) {
            return;
        }
        // Example: with startup 6 the dash may fire from elapsed tick 5; with startup 0 it may
        // fire at tick 0.
        final long elapsed =
                actor.m_9236_().m_46467_()
                        - action.startedAtGameTime();
        // The impulse may fire from one tick before startup ends, clamped at zero so a startup of
        // 0 ticks still qualifies at once.
        if (elapsed < Math.max(
                        0,
                        taijutsu.attack().startupTicks()
                                - 1)) {
            return;
        }

        Vec3 direction =
                action.effectiveAimPoint(frozenTarget)
                        .m_82546_(actor.m_20182_());
        direction = new Vec3(direction.f_82479_, 0.0D,
                direction.f_82481_).m_82541_();
        if (direction.m_82556_() < 1.0E-8D) {
            return;
        }
        // With dash impulse 0.8 and direction (0.6, 0, 0.8), the impulse is (0.48, y, 0.64). y is
        // 0.035 when m_20096_ holds and 0 otherwise.
        final Vec3 impulse = new Vec3(
                direction.f_82479_
                        * taijutsu.attack().dashImpulse(),
                actor.m_20096_() ? 0.035D : 0.0D,
                direction.f_82481_
                        * taijutsu.attack().dashImpulse());
        // The path check tests the bounding box moved by 55% of the impulse; if that box would
        // collide, no velocity is applied and the dash is dropped for this tick. Only a dash that
        // fires claims the impulse, keyed by the action's start time, so it applies once per action.
        if (!actor.m_9236_().m_45756_(
                actor,
                actor.m_20191_().m_82383_(
                        impulse.m_82490_(0.55D)))
                || !runtime.taijutsu().claimImpulse(
                        action.startedAtGameTime())) {
            return;
        }
        // Horizontal velocity is replaced by the impulse, while vertical velocity keeps the larger
        // of the current and impulse values, so an existing upward motion is not cut.
        final Vec3 current = actor.m_20184_();
        actor.m_20334_(
                impulse.f_82479_,
                Math.max(
                        current.f_82480_,
                        impulse.f_82480_),
                impulse.f_82481_);
        actor.f_19812_ = true;
    }

    /**
     * A cost that needs no payment succeeds without touching the host's chakra.
     */
    private static boolean payChakra(
            final NYDONinjaAIHost host,
            final double cost
    ) {
        return !NYDOAIChakraRules.requiresPayment(cost)
                || host.nydoAITryConsumeChakra(cost);
    }

    /**
     * Mirrors payChakra, so only a cost that was actually consumed is given back.
     */
    private static void refundChakra(
            final NYDONinjaAIHost host,
            final double cost
    ) {
        if (NYDOAIChakraRules.requiresPayment(cost)) {
            host.nydoAITryRestoreChakra(cost);
        }
    }

    /**
     * Both the faction rule and the host's own check must allow damage.
     */
    private static boolean canDamage(
            final NYDONinjaAIHost host,
            final LivingEntity target
    ) {
        return NYDOAIFactionRules.canDamage(host.nydoAIActor(), target)
                && host.nydoAICanAttack(target);
    }

    /**
     * Unprovoked targeting needs both the faction rule and the host's consent.
     */
    private static boolean canProactivelyTarget(
            final NYDONinjaAIHost host,
            final LivingEntity target
    ) {
        return NYDOAIFactionRules.canProactivelyAttack(
                        host.nydoAIActor(), target)
                && host.nydoAICanProactivelyTarget(target);
    }

    /**
     * Recomputes the same health ratio and target-held ticks that decide uses, at the current game
     * time, for the release-time recheck.
     */
    private static boolean jutsuPolicyAllows(
            final NYDONinjaAIHost host,
            final NYDOAIJutsuDescriptor jutsu
    ) {
        final Mob actor = host.nydoAIActor();
        final double healthRatio = actor.m_21223_()
                / Math.max(1.0D, actor.m_21233_());
        final long engagementTicks =
                host.nydoAIRuntime().blackboard()
                        .targetHeldTicks(actor.m_9236_().m_46467_());
        return jutsu.usePolicy().allows(
                healthRatio, engagementTicks);
    }

    private static void clearPursuit(
            final Mob actor,
            final NYDOAIRuntime runtime
    ) {
        NYDOAIMovementController.stop(actor);
        runtime.movement().reset();
    }

    /**
     * A null home means no leash, so every position passes.
     */
    private static boolean insideTether(
            @Nullable final Vec3 home,
            final Vec3 position,
            final double tether
    ) {
        return home == null
                || NYDOAIConfigBounds.withinRadius(
                        home, position, tether);
    }

    /**
     * Delegates to NYDOAIConfigBounds.ratio, with the fallback applied there.
     */
    private static double clampedRatio(
            final double value,
            final double fallback
    ) {
        return NYDOAIConfigBounds.ratio(value, fallback);
    }
}
