/*
 * Maps the particles video setting to three per-frame caps through exhaustive switch expressions
 * with no default, so a new ParticleStatus constant would not compile until every budget gives it
 * a value.
 */
package net.quavivel.client.vfx;

import net.minecraft.client.ParticleStatus;

/** Per-frame budgets by the particles video setting. The particle budget never exceeds the engine's 16384-slot store. */
public final class NydoVfxLimits {
    public static int particleBudget(ParticleStatus status) {
        return switch (status) {
            case ALL -> 16384;
            case DECREASED -> 6144;
            case MINIMAL -> 1536;
        };
    }

    public static int vertexBudget(ParticleStatus status) {
        return switch (status) {
            // Each vertex budget is sixteen times the particle budget at the same setting, for
            // example 1536 × 16 = 24576 at MINIMAL.
            case ALL -> 262144;
            case DECREASED -> 98304;
            case MINIMAL -> 24576;
        };
    }

    public static int materialPassBudget(ParticleStatus status) {
        return switch (status) {
            case ALL -> 48;
            case DECREASED -> 24;
            case MINIMAL -> 8;
        };
    }

    private NydoVfxLimits() {
    }
}
