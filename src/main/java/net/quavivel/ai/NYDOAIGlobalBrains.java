package net.quavivel.ai;

import net.minecraft.world.entity.Mob;

/** The shared brain instances; brains hold no per-actor state, so one serves every actor of its kind. */
public final class NYDOAIGlobalBrains {
    /**
     * Raw type, so the single instance can be returned for every host type T.
     */
    @SuppressWarnings("rawtypes")
    private static final NYDONinjaCombatBrain NINJA = new NYDONinjaCombatBrain();

    private NYDOAIGlobalBrains() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Mob & NYDONinjaAIHost> NYDONinjaCombatBrain<T> ninja() {
        return NINJA;
    }
}
