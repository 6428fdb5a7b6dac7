package net.quavivel.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Everything one AI actor keeps between ticks: blackboard, action runner, taijutsu state, movement state,
 * stagger, recent threat, the line-of-sight cache and hit queries deferred by the query budget.
 */
public final class NYDOAIRuntime {
    /**
     * An answer is reused for three ticks after it is computed and recomputed on the fourth.
     */
    private static final int LINE_OF_SIGHT_CACHE_TICKS = 4;
    /**
     * 200 ticks are the 10 seconds recentThreat describes, at 20 ticks per second.
     */
    private static final int THREAT_MEMORY_TICKS = 200;

    private final Blackboard blackboard = new Blackboard();
    private final NYDOAIActionRunner actions = new NYDOAIActionRunner();
    private final NYDOAITaijutsuState taijutsu = new NYDOAITaijutsuState();
    private final Movement movement = new Movement();
    private final Profile profile;
    /**
     * Filled when the hit budget skips a query, and emptied by runDeferredQueries.
     */
    private final List<Runnable> deferredQueries = new ArrayList<>();
    /**
     * Long.MIN_VALUE means never staggered, so isStaggered is false at any real time.
     */
    private long staggeredUntil = Long.MIN_VALUE;
    @Nullable
    private UUID lineOfSightTarget;
    private long lineOfSightAt = Long.MIN_VALUE;
    private boolean lineOfSight;
    @Nullable
    private UUID threatId;
    private long threatAt = Long.MIN_VALUE;
    @Nullable
    private NYDOAICombatPhaseCoordinator.Phase combatPhase;

    public NYDOAIRuntime(Profile profile) {
        this.profile = profile;
    }

    public Blackboard blackboard() {
        return blackboard;
    }

    public NYDOAIActionRunner actions() {
        return actions;
    }

    public NYDOAITaijutsuState taijutsu() {
        return taijutsu;
    }

    public Movement movement() {
        return movement;
    }

    public Profile profile() {
        return profile;
    }

    /** Records the actor's current target; the blackboard counts how long one target has been held. */
    public void observeTarget(Mob actor, @Nullable LivingEntity target) {
        blackboard.observe(target, actor.m_9236_().m_46467_());
    }

    public boolean isStaggered(long now) {
        return now < staggeredUntil;
    }

    public void stagger(long gameTime, int ticks) {
        // Max keeps a shorter stagger from cutting a longer one short, and negative ticks count as
        // zero.
        staggeredUntil = Math.max(staggeredUntil, gameTime + Math.max(0, ticks));
    }

    /** Remembers who last hurt the actor, for revenge targeting. */
    public void recordThreat(@Nullable LivingEntity attacker, long gameTime) {
        if (attacker != null) {
            // Only the id is kept, so recentThreat looks the entity up again and it may be gone.
            threatId = attacker.m_20148_();
            threatAt = gameTime;
        }
    }

    /** The living entity that hurt the actor within the last 10 seconds. */
    @Nullable
    public LivingEntity recentThreat(Mob actor) {
        // The lookup by id needs a ServerLevel. The memory expires THREAT_MEMORY_TICKS after the
        // last recorded hit.
        if (threatId == null || !(actor.m_9236_() instanceof ServerLevel level)
                || actor.m_9236_().m_46467_() - threatAt > THREAT_MEMORY_TICKS) {
            return null;
        }
        Entity entity = level.m_8791_(threatId);
        // An id that finds nothing, a non-living entity or a dead one gives null.
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    /** Line of sight to the target, computed at most once per few ticks per target. */
    public boolean hasLineOfSight(Mob actor, LivingEntity target, BooleanSupplier compute) {
        long now = actor.m_9236_().m_46467_();
        // The cache holds one target. A different target always recomputes, so alternating targets
        // never reuse an answer.
        if (!target.m_20148_().equals(lineOfSightTarget) || now - lineOfSightAt >= LINE_OF_SIGHT_CACHE_TICKS) {
            lineOfSightTarget = target.m_20148_();
            lineOfSightAt = now;
            lineOfSight = compute.getAsBoolean();
        }
        return lineOfSight;
    }

    @Nullable
    NYDOAICombatPhaseCoordinator.Phase combatPhase() {
        return combatPhase;
    }

    void setCombatPhase(NYDOAICombatPhaseCoordinator.Phase phase) {
        combatPhase = phase;
    }

    void deferQuery(Runnable query) {
        deferredQueries.add(query);
    }

    /** Runs the hit queries the budget pushed out of an earlier tick. */
    void runDeferredQueries() {
        if (deferredQueries.isEmpty()) {
            return;
        }
        // Copied and cleared first, so a query that defers itself while running waits for the next
        // call instead of looping.
        List<Runnable> due = new ArrayList<>(deferredQueries);
        deferredQueries.clear();
        due.forEach(Runnable::run);
    }

    public void saveState(CompoundTag tag, long gameTime) {
        // Taijutsu state is always saved, while home is saved only when set.
        taijutsu.saveState(tag, gameTime);
        Vec3 home = blackboard.home();
        if (home != null) {
            CompoundTag homeTag = new CompoundTag();
            homeTag.m_128347_("X", home.f_82479_);
            homeTag.m_128347_("Y", home.f_82480_);
            homeTag.m_128347_("Z", home.f_82481_);
            tag.m_128365_("NYDOAIHome", homeTag);
        }
    }

    public void loadState(CompoundTag tag, long gameTime) {
        taijutsu.loadState(tag, gameTime);
        // 10 is the NBT compound type. A missing or differently typed entry leaves home unchanged.
        if (tag.m_128425_("NYDOAIHome", 10)) {
            CompoundTag homeTag = tag.m_128469_("NYDOAIHome");
            blackboard.setHome(new Vec3(homeTag.m_128459_("X"), homeTag.m_128459_("Y"), homeTag.m_128459_("Z")));
        }
    }

    /** Per-brain limits. */
    public record Profile(int maxUtilityEvaluations) {
    }

    /** The brain's notes: home, state and the target held. */
    public static final class Blackboard {
        @Nullable
        private Vec3 home;
        private NYDOAIBrainState state = NYDOAIBrainState.IDLE;
        @Nullable
        private UUID targetId;
        private long targetSince;

        @Nullable
        public Vec3 home() {
            return home;
        }

        public void setHome(@Nullable Vec3 home) {
            this.home = home;
        }

        public void transitionTo(NYDOAIBrainState next, long now) {
            state = next;
        }

        boolean holdsTarget() {
            return targetId != null;
        }

        public long targetHeldTicks(long now) {
            // Ticks since the current target was first observed.
            return targetId == null ? 0L : now - targetSince;
        }

        private void observe(@Nullable LivingEntity target, long now) {
            UUID id = target == null ? null : target.m_20148_();
            // Only a change of target resets targetSince. Null to null or the same id keeps the
            // count running.
            if (id == null ? targetId != null : !id.equals(targetId)) {
                targetId = id;
                targetSince = now;
            }
        }
    }

    /** Where the actor was last sent and when, so paths are not recomputed every tick. */
    public static final class Movement {
        @Nullable
        private Vec3 destination;
        private long pathedAt = Long.MIN_VALUE;
        /**
         * Always 1 or -1, since flipOrbit only negates it.
         */
        private int orbitSign = 1;

        /** A new path is due when the goal moved more than a block or the last one is 10 ticks old. */
        boolean needsPath(Vec3 goal, long now) {
            // A null destination, as after reset, always asks for a new path.
            return destination == null || destination.m_82557_(goal) > 1.0D || now - pathedAt >= 10L;
        }

        void pathed(Vec3 goal, long now) {
            destination = goal;
            pathedAt = now;
        }

        int orbitSign() {
            return orbitSign;
        }

        void flipOrbit() {
            orbitSign = -orbitSign;
        }

        public void reset() {
            // Both are cleared, so needsPath is true on the next call.
            destination = null;
            pathedAt = Long.MIN_VALUE;
        }
    }
}
