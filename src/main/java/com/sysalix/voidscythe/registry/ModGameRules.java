package com.sysalix.voidscythe.registry;

import net.minecraft.world.level.GameRules;

/** The voidscythe game rules. */
public final class ModGameRules {
    /** When on, legendary weapons leave blocks whole. Off by default. */
    public static final GameRules.Key<GameRules.BooleanValue> NO_DESTRUCT =
            GameRules.m_46189_("voidscytheNoDestruct", GameRules.Category.MISC, GameRules.BooleanValue.m_46250_(false));

    /** Called while the mod loads: loading this class registers the rules before any level is made. */
    public static void register() {
    }

    /**
     * No instances: the class exists for its static rule key, and register only forces this class
     * to load.
     */
    private ModGameRules() {
    }
}
