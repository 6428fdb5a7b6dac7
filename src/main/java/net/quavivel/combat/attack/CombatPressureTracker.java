package net.quavivel.combat.attack;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Combo pressure: each further hit on the same target within 30 ticks lowers damage, knockback and
 * stun a little, more so when the same attack family repeats, so one target cannot be locked down
 * forever. The first hit of a chain is unscaled.
 */
public final class CombatPressureTracker {
    private static final long WINDOW_TICKS = 30L;
    private static final int MAX_CHAIN = 6;
    private static final Map<Pair, Chain> CHAINS = new ConcurrentHashMap<>();

    public static CombatHitScaling scaleHit(ServerPlayer attacker, LivingEntity target, CombatAttack attack) {
        long now = attacker.m_9236_().m_46467_();
        // Stale chains are pruned only once more than 256 are held, which bounds memory without
        // scanning on every hit.
        if (CHAINS.size() > 256) {
            CHAINS.values().removeIf(chain -> now - chain.lastTick > WINDOW_TICKS);
        }
        Pair key = new Pair(attacker.m_20148_(), target.m_20148_());
        Chain previous = CHAINS.get(key);
        String family = attack.familyId();
        boolean chained = previous != null && now - previous.lastTick <= WINDOW_TICKS;
        // The first hit of a chain counts 0 and the count caps at 6. A third chained hit of the
        // same family (hits 2) gives damage 1 - 0.12 - 0.05 = 0.83, knockback 0.90, and stun 1 -
        // 0.28 - 0.10 = 0.62.
        int hits = chained ? Math.min(MAX_CHAIN, previous.hits + 1) : 0;
        boolean repeat = chained && family.equals(previous.family);
        // Renewed on every hit, so the 30-tick window runs from the last hit, not the first.
        CHAINS.put(key, new Chain(hits, now, family));

        float damage = Math.max(0.55F, 1.0F - hits * 0.06F - (repeat ? 0.05F : 0.0F));
        float knockback = Math.max(0.60F, 1.0F - hits * 0.05F);
        float stun = Math.max(0.20F, 1.0F - hits * 0.14F - (repeat ? 0.10F : 0.0F));
        return new CombatHitScaling(damage, knockback, stun);
    }

    private CombatPressureTracker() {
    }

    private record Pair(UUID attacker, UUID target) {
    }

    private record Chain(int hits, long lastTick, String family) {
    }
}
