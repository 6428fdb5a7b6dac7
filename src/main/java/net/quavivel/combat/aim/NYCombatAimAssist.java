package net.quavivel.combat.aim;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatState;

/**
 * Server aim assist while locked on: an attack's horizontal direction is bent from the player's
 * facing toward the lock target by the attack's tracking strength.
 */
public final class NYCombatAimAssist {
    /** A lock only steers attacks while the target is within the attack's reach plus this slack. */
    private static final double ASSIST_SLACK = 6.0;

    /** Unit horizontal attack direction; the plain facing without a valid lock or tracking. */
    public static Vec3 assistedLook(ServerPlayer player, NYCombatState state, CombatAttack attack) {
        Vec3 look = horizontal(player.m_20154_());
        // Without tracking the lock is not even checked.
        if (attack == null || attack.trackingStrength() <= 0.0) {
            return look;
        }
        Optional<LivingEntity> lock = currentValidLock(player, state, attack);
        if (lock.isEmpty()) {
            return look;
        }
        LivingEntity target = lock.get();
        Vec3 toTarget = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
        // A target straight above or below gives no horizontal direction, so the facing is kept.
        if (toTarget.m_82556_() < 0.0001) {
            return look;
        }
        // A player looking straight up or down turns fully toward the target.
        if (look.m_82556_() < 0.0001) {
            return toTarget;
        }
        // Tracking of 1 or more aims straight at the target. With tracking 0.25, look (1,0,0) and
        // target (0,0,-1), the mix (0.75,0,-0.25) normalises to about (0.949,0,-0.316), roughly 18
        // degrees toward the target.
        double weight = Math.min(1.0, attack.trackingStrength());
        Vec3 bent = horizontal(look.m_82490_(1.0 - weight).m_82549_(toTarget.m_82490_(weight)));
        // Opposite look and target directions at weight 0.5 cancel out; the target direction is
        // used then.
        return bent.m_82556_() < 0.0001 ? toTarget : bent;
    }

    /** The lock target while it is a live entity of the player's level within reach of this attack. */
    public static Optional<LivingEntity> currentValidLock(ServerPlayer player, NYCombatState state, CombatAttack attack) {
        if (player == null || state == null || !state.hasLockOnTarget()) {
            return Optional.empty();
        }
        Entity entity = player.m_9236_().m_6815_(state.getLockOnTargetId());
        if (!(entity instanceof LivingEntity target) || entity == player || !target.m_6084_() || target.m_213877_()) {
            return Optional.empty();
        }
        // With no attack the base reach is 3.0. An attack range of 4 gives 10 blocks, compared
        // squared (100).
        double reach = (attack == null ? 3.0 : attack.range()) + ASSIST_SLACK;
        return player.m_20280_(target) <= reach * reach ? Optional.of(target) : Optional.empty();
    }

    private static Vec3 horizontal(Vec3 vector) {
        // Drops y. A near-zero result returns the zero vector rather than a normalised one, and
        // callers test its length.
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

    private NYCombatAimAssist() {
    }
}
