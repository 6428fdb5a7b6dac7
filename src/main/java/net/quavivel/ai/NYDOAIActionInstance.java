/*
 * Holds the state of one started action: its definition, source id, the target's UUID, the game
 * time it was captured, a power value and a mutable aim. capture snapshots these from the actor
 * and target. On each tick the runner calls track to refresh the aim for tracking actions, then
 * reads aimDirection to turn the actor. The brain resolves the target again by UUID through
 * resolveTarget.
 */
package net.quavivel.ai;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** One running action: what it is, who started it against whom, when, and where it aims. */
public final class NYDOAIActionInstance {
    private final NYDOAIActionDefinition definition;
    private final ResourceLocation sourceId;
    @Nullable
    private final UUID targetId;
    /**
     * Elapsed ticks for phases and markers are measured from this capture time, not from when the
     * runner accepted the action.
     */
    private final long startedAtGameTime;
    private final float power;
    private Vec3 aimPoint;
    private Vec3 aimDirection;

    private NYDOAIActionInstance(NYDOAIActionDefinition definition, ResourceLocation sourceId, @Nullable UUID targetId,
            long startedAtGameTime, float power, Vec3 aimPoint, Vec3 aimDirection) {
        this.definition = definition;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.startedAtGameTime = startedAtGameTime;
        this.power = power;
        this.aimPoint = aimPoint;
        this.aimDirection = aimDirection;
    }

    /** Snapshots an action aimed at the target's current position, starting now. */
    public static NYDOAIActionInstance capture(NYDOAIActionDefinition definition, ResourceLocation sourceId, Mob actor,
            @Nullable LivingEntity target, float power) {
        // With no target, the aim point is taken from the actor alone and no target id is stored,
        // so resolveTarget always returns null for this action.
        Vec3 aimPoint = target != null ? target.m_20182_() : actor.m_20182_().m_82549_(actor.m_20154_());
        return new NYDOAIActionInstance(definition, sourceId, target == null ? null : target.m_20148_(),
                actor.m_9236_().m_46467_(), power, aimPoint, directionFrom(actor, aimPoint));
    }

    public NYDOAIActionDefinition definition() {
        return definition;
    }

    public ResourceLocation sourceId() {
        return sourceId;
    }

    public long startedAtGameTime() {
        return startedAtGameTime;
    }

    public float power() {
        return power;
    }

    public Vec3 aimDirection() {
        return aimDirection;
    }

    /** The captured target while it is alive in the level. */
    @Nullable
    public LivingEntity resolveTarget(ServerLevel level) {
        if (targetId == null) {
            return null;
        }
        // Looked up fresh by UUID on each call; a target that is not found in this level, is not
        // living or is dead yields null, which a CANCEL action treats as target lost.
        Entity entity = level.m_8791_(targetId);
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    /** Where the action aims: the live target for tracking actions, else the last stored aim point. */
    public Vec3 effectiveAimPoint(@Nullable LivingEntity frozenTarget) {
        // LOCK_ON_START actions ignore the live target and keep the aim point captured at the
        // start.
        if (frozenTarget != null && definition.aimPolicy() == NYDOAIActionDefinition.AimPolicy.TRACK_TARGET) {
            return frozenTarget.m_20182_();
        }
        return aimPoint;
    }

    /** Follows the target for tracking actions, keeping the aim point and direction current. */
    void track(Mob actor, @Nullable LivingEntity frozenTarget) {
        if (frozenTarget == null || definition.aimPolicy() != NYDOAIActionDefinition.AimPolicy.TRACK_TARGET) {
            return;
        }
        aimPoint = frozenTarget.m_20182_();
        Vec3 direction = directionFrom(actor, aimPoint);
        // directionFrom can return the zero vector; in that case the last usable direction is
        // kept.
        if (direction.m_82556_() > 0.0D) {
            aimDirection = direction;
        }
    }

    private static Vec3 directionFrom(Mob actor, Vec3 point) {
        // Only the horizontal part counts: offset (3, 5, 4) flattens to (3, 0, 4) and normalises
        // to (0.6, 0, 0.8). When that is near zero, the actor's look vector, flattened, is used
        // instead; if that is near zero too, the zero vector is returned.
        Vec3 offset = point.m_82546_(actor.m_20182_());
        Vec3 flat = new Vec3(offset.f_82479_, 0.0D, offset.f_82481_);
        if (flat.m_82556_() < 1.0E-8D) {
            Vec3 look = actor.m_20154_();
            flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        return flat.m_82556_() < 1.0E-8D ? Vec3.f_82478_ : flat.m_82541_();
    }
}
