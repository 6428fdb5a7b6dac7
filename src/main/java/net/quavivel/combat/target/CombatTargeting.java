/*
 * Chooses which living entities a server player's attack or lock-on affects. Attack paths first
 * pick an aim direction with attackLook, either the direction fixed in the active attack or the
 * aim-assisted look, then ask HitboxResolver for entities inside the attack's hitbox along it.
 * resolveAttackTargets also moves the current lock to the front and trims the list to the attack's
 * target count. Lock acquisition instead casts a cone along the flattened look and ranks the hits
 * by lockScore. All members are static and keep no state of their own.
 */
package net.quavivel.combat.target;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.aim.NYCombatAimAssist;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatMotionProfiles;
import net.quavivel.combat.attack.CombatTargetingMode;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.hitbox.ConeHitbox;
import net.quavivel.combat.hitbox.HitboxResolver;

public final class CombatTargeting {
    public static List<LivingEntity> resolveAttackTargets(ServerPlayer player, NYCombatState state, CombatAttack attack) {
        // AREA attacks ask the resolver for three more candidates than they keep, so maxTargets 2
        // gives a limit of 5 but at most 2 are returned. The wider pool lets a lock-on target
        // beyond the first two hits still be found and moved to the front.
        int limit = attack.targetingMode() == CombatTargetingMode.AREA
                ? Math.max(1, attack.maxTargets()) + 3
                : Math.max(1, attack.maxTargets());
        Vec3 assistedLook = attackLook(player, state, attack);
        List<LivingEntity> resolved = new ArrayList<>(HitboxResolver.resolve(
                player,
                attack.hitbox(),
                Math.max(1, limit),
                attack.sweepPadding(),
                assistedLook));

        LivingEntity locked = NYCombatAimAssist.currentValidLock(player, state, attack).orElse(null);
        // Only a lock that the hitbox already caught is promoted; a lock outside the hitbox is not
        // added.
        if (locked != null && resolved.contains(locked)) {
            resolved.remove(locked);
            resolved.add(0, locked);
        }

        if (resolved.isEmpty()) {
            return List.of();
        }
        // FOCUSED keeps just the first entry, which is the lock whenever one was promoted.
        if (attack.targetingMode() == CombatTargetingMode.FOCUSED) {
            return List.of(resolved.get(0));
        }
        int max = Math.max(1, attack.maxTargets());
        // Within the cap the working ArrayList itself is returned; above it, an unmodifiable copy
        // of the first max entries is returned.
        return resolved.size() <= max ? resolved : List.copyOf(resolved.subList(0, max));
    }

    /**
     * Returns the entity behind the state's lock-on id only if it is a LivingEntity that this
     * attack's hitbox reaches along attackLook, otherwise null. The check uses its own resolver
     * limit of 24 and a sweep padding of at least 0.18, so it can accept a lock that
     * resolveAttackTargets would drop with its tighter limit.
     */
    public static LivingEntity lockedAttackTarget(ServerPlayer player, NYCombatState state, CombatAttack attack) {
        if (player == null || state == null || attack == null || !state.hasLockOnTarget()) {
            return null;
        }
        Entity entity = player.m_9236_().m_6815_(state.getLockOnTargetId());
        if (!(entity instanceof LivingEntity target)) {
            return null;
        }
        Vec3 assistedLook = attackLook(player, state, attack);
        List<LivingEntity> candidates = HitboxResolver.resolve(
                player,
                attack.hitbox(),
                24,
                Math.max(attack.sweepPadding(), 0.18),
                assistedLook);
        return candidates.contains(target) ? target : null;
    }

    /**
     * Takes up to 24 cone hits, padded by 0.24, sorts them by ascending lockScore and keeps the
     * best 16. The cone is aimed along the look with its vertical part removed.
     */
    public static List<LivingEntity> acquireLockCandidates(
            ServerPlayer player,
            double range,
            double widthDegrees,
            double verticalRange) {
        Vec3 look = horizontal(player.m_20154_());
        return HitboxResolver.resolveCone(
                player,
                new ConeHitbox(range, widthDegrees, verticalRange),
                24,
                0.24).stream()
                .sorted((a, b) -> Double.compare(lockScore(player, a, look), lockScore(player, b, look)))
                .limit(16)
                .toList();
    }

    /**
     * Runs a full acquisition on each call, so a target inside the cone still fails when 16 others
     * score lower.
     */
    public static boolean isLockCandidate(
            ServerPlayer player,
            LivingEntity target,
            double range,
            double widthDegrees,
            double verticalRange) {
        if (player == null || target == null) {
            return false;
        }
        List<LivingEntity> candidates = acquireLockCandidates(player, range, widthDegrees, verticalRange);
        return candidates.contains(target);
    }

    /**
     * Lower scores rank first. The angle in degrees between the flat look and the flat direction
     * from the player at 55% of its height to the target at 55% of its height is squared and
     * weighted by 0.72, so 10° adds 72 and 30° adds 648. The m_20280_ term is weighted only by
     * 0.06. A target with no horizontal offset gets the worst angle, 180.
     */
    private static double lockScore(ServerPlayer player, LivingEntity target, Vec3 look) {
        Vec3 toTarget = horizontal(target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0)
                .m_82546_(player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.55, 0.0)));
        // The m_14008_ bounds of -1 and 1 keep the acos argument in its valid range.
        double angle = toTarget.m_82556_() < 0.0001
                ? 180.0
                : Math.toDegrees(Math.acos(Mth.m_14008_(look.m_82526_(toTarget), -1.0, 1.0)));
        return angle * angle * 0.72 + player.m_20280_(target) * 0.06;
    }

    /**
     * The stored direction is used only when the active attack is this very instance, compared
     * with ==, and its motion profile sets lockDirectionAtContact. A null state or any other
     * attack falls through to NYCombatAimAssist.
     */
    private static Vec3 attackLook(ServerPlayer player, NYCombatState state, CombatAttack attack) {
        ActiveCombatAttack active = state == null ? null : state.getActiveAttack();
        if (active != null
                && active.attack() == attack
                && CombatMotionProfiles.resolve(attack).lockDirectionAtContact()) {
            return active.attackDirection(player.m_20154_());
        }
        return NYCombatAimAssist.assistedLook(player, state, attack);
    }

    /**
     * Zeroes the y component and passes what is left through m_82541_. A nearly vertical vector,
     * whose flat part is below 0.0001 by m_82556_, yields Vec3.f_82478_ instead.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

    private CombatTargeting() {}
}
