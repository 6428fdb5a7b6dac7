/*
 * Immutable description of one action, built through Builder. Its three phase lengths partition
 * elapsed ticks, which phaseAt maps to a phase for NYDOAIActionRunner. The runner also reads the
 * cooldown policies, priority, movement and turn settings when starting, ticking and cancelling an
 * action. It walks the markers in the ascending tick order that the constructor sets up.
 */
package net.quavivel.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Timeline and policies of an action: wind-up, active and recovery ticks, cooldowns, aim, movement, markers. */
public final class NYDOAIActionDefinition {
    /** When the cooldown starts counting. */
    public enum CooldownPolicy {
        /**
         * ON_START sets the cooldown when the runner starts the action, ON_FINISH only when it
         * runs out naturally, so a cancelled ON_FINISH action gets only cancelCooldownTicks.
         */
        ON_START,
        ON_FINISH
    }

    /** TRACK_TARGET follows the target while the action runs; LOCK_ON_START keeps the aim taken at the start. */
    public enum AimPolicy {
        TRACK_TARGET,
        LOCK_ON_START
    }

    /** CANCEL stops the action when its target is gone; CONTINUE plays it out at the last aim point. */
    public enum TargetLossPolicy {
        CANCEL,
        CONTINUE
    }

    /** LOCKED holds the actor in place; ROOT_MOTION lets the brain move it as part of the action. */
    public enum MovementPolicy {
        LOCKED,
        ROOT_MOTION
    }

    private final ResourceLocation id;
    private final int windupTicks;
    private final int activeTicks;
    private final int recoveryTicks;
    private final int cooldownTicks;
    /**
     * Applied on cancel and merged with any existing ready time by max, so it never shortens a
     * cooldown already set.
     */
    private final int cancelCooldownTicks;
    /**
     * A new action can replace a running one only while that one is in WINDUP, and only with a
     * strictly higher priority.
     */
    private final int priority;
    private final CooldownPolicy cooldownPolicy;
    private final AimPolicy aimPolicy;
    private final TargetLossPolicy targetLossPolicy;
    private final MovementPolicy movementPolicy;
    private final float movementSpeed;
    /**
     * Caps how far the runner turns the actor's yaw each tick toward the aim direction; 0 freezes
     * its facing.
     */
    private final float maxTurnDegreesPerTick;
    private final List<NYDOAIActionMarker> markers;

    private NYDOAIActionDefinition(Builder builder) {
        this.id = builder.id;
        this.windupTicks = builder.windupTicks;
        this.activeTicks = builder.activeTicks;
        this.recoveryTicks = builder.recoveryTicks;
        this.cooldownTicks = builder.cooldownTicks;
        this.cancelCooldownTicks = builder.cancelCooldownTicks;
        this.priority = builder.priority;
        this.cooldownPolicy = builder.cooldownPolicy;
        this.aimPolicy = builder.aimPolicy;
        this.targetLossPolicy = builder.targetLossPolicy;
        this.movementPolicy = builder.movementPolicy;
        this.movementSpeed = builder.movementSpeed;
        this.maxTurnDegreesPerTick = builder.maxTurnDegreesPerTick;
        // Sorted by tick so the runner can fire markers with a single forward index; List.sort is
        // stable, so markers sharing a tick keep the order they were added. The copy also detaches
        // the definition from its builder.
        List<NYDOAIActionMarker> sorted = new ArrayList<>(builder.markers);
        sorted.sort(Comparator.comparingInt(NYDOAIActionMarker::tick));
        this.markers = List.copyOf(sorted);
    }

    public static Builder builder(ResourceLocation id) {
        return new Builder(id);
    }

    public ResourceLocation id() {
        return id;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    public int cancelCooldownTicks() {
        return cancelCooldownTicks;
    }

    public int priority() {
        return priority;
    }

    public CooldownPolicy cooldownPolicy() {
        return cooldownPolicy;
    }

    public AimPolicy aimPolicy() {
        return aimPolicy;
    }

    public TargetLossPolicy targetLossPolicy() {
        return targetLossPolicy;
    }

    public MovementPolicy movementPolicy() {
        return movementPolicy;
    }

    /** Navigation speed kept while the action runs; 0 stops the actor's navigation at the start. */
    public float movementSpeed() {
        return movementSpeed;
    }

    public float maxTurnDegreesPerTick() {
        return maxTurnDegreesPerTick;
    }

    public List<NYDOAIActionMarker> markers() {
        return markers;
    }

    public int totalTicks() {
        return windupTicks + activeTicks + recoveryTicks;
    }

    /** The phase at the given elapsed tick, or null once the action is over. */
    public NYDOAIActionPhase phaseAt(long elapsed) {
        // Example with windup 5, active 3, recovery 4: elapsed 0 to 4 is WINDUP, 5 to 7 is ACTIVE,
        // 8 to 11 is RECOVERY, and from 12 on the result is null. A phase of length 0 is skipped,
        // and with all three at 0 even elapsed 0 returns null.
        if (elapsed < windupTicks) {
            return NYDOAIActionPhase.WINDUP;
        }
        if (elapsed < windupTicks + activeTicks) {
            return NYDOAIActionPhase.ACTIVE;
        }
        return elapsed < totalTicks() ? NYDOAIActionPhase.RECOVERY : null;
    }

    public static final class Builder {
        private final ResourceLocation id;
        private int windupTicks;
        /**
         * Defaults to 1 so an action built without timings still has one active tick; the other
         * lengths and cooldowns default to 0.
         */
        private int activeTicks = 1;
        private int recoveryTicks;
        private int cooldownTicks;
        private int cancelCooldownTicks;
        private int priority;
        private CooldownPolicy cooldownPolicy = CooldownPolicy.ON_START;
        private AimPolicy aimPolicy = AimPolicy.TRACK_TARGET;
        private TargetLossPolicy targetLossPolicy = TargetLossPolicy.CANCEL;
        private MovementPolicy movementPolicy = MovementPolicy.LOCKED;
        private float movementSpeed;
        private float maxTurnDegreesPerTick = 30.0F;
        private final List<NYDOAIActionMarker> markers = new ArrayList<>();

        private Builder(ResourceLocation id) {
            this.id = id;
        }

        public Builder windupTicks(int ticks) {
            // Negative tick counts are clamped to 0 here and in the other tick setters, so no
            // phase length or cooldown is negative.
            this.windupTicks = Math.max(0, ticks);
            return this;
        }

        public Builder activeTicks(int ticks) {
            this.activeTicks = Math.max(0, ticks);
            return this;
        }

        public Builder recoveryTicks(int ticks) {
            this.recoveryTicks = Math.max(0, ticks);
            return this;
        }

        public Builder cooldownTicks(int ticks) {
            this.cooldownTicks = Math.max(0, ticks);
            return this;
        }

        public Builder cancelCooldownTicks(int ticks) {
            this.cancelCooldownTicks = Math.max(0, ticks);
            return this;
        }

        /**
         * Not clamped; any int, including a negative one, is compared as is.
         */
        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder cooldownPolicy(CooldownPolicy policy) {
            this.cooldownPolicy = policy;
            return this;
        }

        public Builder aimPolicy(AimPolicy policy) {
            this.aimPolicy = policy;
            return this;
        }

        public Builder targetLossPolicy(TargetLossPolicy policy) {
            this.targetLossPolicy = policy;
            return this;
        }

        public Builder movement(MovementPolicy policy, float speed) {
            this.movementPolicy = policy;
            // A speed of 0 (or a negative one, clamped to 0) makes the runner stop the actor's
            // navigation when the action starts, as ROOT_MOTION does at any speed.
            this.movementSpeed = Math.max(0.0F, speed);
            return this;
        }

        public Builder maxTurnDegreesPerTick(float degrees) {
            this.maxTurnDegreesPerTick = Math.max(0.0F, degrees);
            return this;
        }

        public Builder marker(ResourceLocation markerId, int tick) {
            // Marker ticks are clamped to 0; a marker at tick 0 fires on the runner's first tick
            // of the action.
            markers.add(new NYDOAIActionMarker(markerId, Math.max(0, tick)));
            return this;
        }

        public NYDOAIActionDefinition build() {
            return new NYDOAIActionDefinition(this);
        }
    }
}
