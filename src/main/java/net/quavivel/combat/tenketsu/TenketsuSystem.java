package net.quavivel.combat.tenketsu;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Sealed chakra points of an entity, stored in its persistent data as the game time each point
 * stays closed until. A strike closes the point nearest to the attacker's line of sight for as many
 * ticks as its strength.
 */
public final class TenketsuSystem {
    /**
     * Each point is stored under its enum name, so renaming a constant orphans its stored seal.
     */
    private static final String DATA_KEY = "NYTenketsuSealedUntil";

    public static int sealedCount(LivingEntity target) {
        if (target == null) {
            return 0;
        }
        long now = target.m_9236_().m_46467_();
        // A point with no entry reads as 0 and counts as open.
        CompoundTag seals = target.getPersistentData().m_128469_(DATA_KEY);
        int count = 0;
        for (TenketsuPoint point : TenketsuPoint.ALL) {
            // Strictly later: a point opens again on the exact tick its stored time is reached.
            if (seals.m_128454_(point.name()) > now) {
                count++;
            }
        }
        return count;
    }

    public static boolean isFullySealed(LivingEntity target) {
        // Fully sealed means all eight points are closed.
        return sealedCount(target) >= TenketsuPoint.ALL.length;
    }

    /**
     * Picks the point closest to the attacker's aim ray within reach of it, preferring open points
     * over ones already closed, and seals it for strength ticks. Null when no point is within reach.
     */
    @Nullable
    public static TenketsuPoint strikeFromAim(ServerPlayer attacker, LivingEntity target, int strength, double reach) {
        if (attacker == null || target == null || strength <= 0) {
            return null;
        }
        long now = target.m_9236_().m_46467_();
        CompoundTag seals = target.getPersistentData().m_128469_(DATA_KEY);
        Vec3 eye = attacker.m_146892_();
        Vec3 look = attacker.m_20154_();
        TenketsuPoint best = null;
        double bestScore = Double.MAX_VALUE;
        for (TenketsuPoint point : TenketsuPoint.ALL) {
            Vec3 toPoint = point.worldPosition(target).m_82546_(eye);
            // Points behind the eye clamp to 0 along the ray, so their distance off the aim is
            // their straight distance from the eye.
            double along = Math.max(0.0D, toPoint.m_82526_(look));
            double offAim = toPoint.m_82546_(look.m_82490_(along)).m_82553_();
            if (offAim > reach) {
                continue;
            }
            // Open points win over closed ones; among equals the one nearest the aim line wins.
            double score = offAim + (seals.m_128454_(point.name()) > now ? reach + 1.0D : 0.0D);
            if (score < bestScore) {
                bestScore = score;
                best = point;
            }
        }
        if (best != null) {
            // Taking the maximum means a weaker strike never shortens a seal. With a seal until
            // tick 500, now 400 and strength 40, the point stays sealed until 500.
            seals.m_128356_(best.name(), Math.max(seals.m_128454_(best.name()), now + strength));
            // The compound is written back so that one newly created for a missing key gets
            // stored.
            target.getPersistentData().m_128365_(DATA_KEY, seals);
        }
        return best;
    }

    /** Keeps every point closed for at least the given ticks from now. */
    public static void holdAll(LivingEntity target, int ticks) {
        if (target == null || ticks <= 0) {
            return;
        }
        // holdAll also takes the maximum, so it only ever extends seals.
        long until = target.m_9236_().m_46467_() + ticks;
        CompoundTag seals = target.getPersistentData().m_128469_(DATA_KEY);
        for (TenketsuPoint point : TenketsuPoint.ALL) {
            seals.m_128356_(point.name(), Math.max(seals.m_128454_(point.name()), until));
        }
        target.getPersistentData().m_128365_(DATA_KEY, seals);
    }

    private TenketsuSystem() {
    }
}
