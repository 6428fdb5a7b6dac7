/*
 * Builds a ForgeConfigSpec in a static block from three integer settings, each with a default and
 * an allowed range. SPEC is built last so it covers all three values.
 */
package com.sysalix.voidscythe.v6.arena;

import net.minecraftforge.common.ForgeConfigSpec;

/** The arena settings (voidscythe-arenas.toml), read at use time. */
public final class ArenaConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue INFINITE_VOID_COOLDOWN;
    public static final ForgeConfigSpec.IntValue DOMAIN_DURATION;
    public static final ForgeConfigSpec.IntValue DOMAIN_RADIUS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Defaults to 1200 ticks (one minute); the range 0 to 72000 runs up to one hour at 20
        // ticks per second.
        INFINITE_VOID_COOLDOWN = builder.comment("Ticks before Unlimited Void can be expanded again")
                .defineInRange("infiniteVoidCooldown", 1200, 0, 72000);
        DOMAIN_DURATION = builder.comment("Ticks a domain stays open unless its owner closes it")
                .defineInRange("domainDuration", 400, 20, 72000);
        // Defaults to 24 blocks, limited to 4 to 128. ArenaManager uses it as the radius of the
        // sphere that a domain affects.
        DOMAIN_RADIUS = builder.comment("Radius in blocks of a domain around where it was expanded")
                .defineInRange("domainRadius", 24, 4, 128);
        SPEC = builder.build();
    }

    private ArenaConfig() {
    }
}
