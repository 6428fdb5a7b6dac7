package net.quavivel.ai;

import net.minecraft.world.entity.Entity;

/** Spreads periodic work over ticks: each entity (and each salt) is due on its own offset of the interval. */
public final class NYDOAITickGate {
    private NYDOAITickGate() {
    }

    public static boolean isDue(Entity entity, int interval, int salt) {
        // An interval of 0 or 1 means due on every tick.
        if (interval <= 1) {
            return true;
        }
        // Id times 31 plus salt staggers entities apart, and floorMod keeps negative sums in
        // range.
        return Math.floorMod(entity.f_19797_ + entity.m_19879_() * 31 + salt, interval) == 0;
    }
}
