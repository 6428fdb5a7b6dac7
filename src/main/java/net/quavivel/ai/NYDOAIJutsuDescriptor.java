package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** A jutsu a host offers the ninja brain: its action, cost, range, policy and how it releases. */
public interface NYDOAIJutsuDescriptor {
    ResourceLocation id();

    NYDOAIActionDefinition action();

    UsePolicy usePolicy();

    double chakraCost();

    float power();

    /**
     * Takes a squared distance, as NYDOAICombatContext.distanceSqr gives it.
     */
    boolean isInRange(double distanceSqr);

    boolean hasTag(NYDOAICombatTag tag);

    double preferredRange();

    /** The marker at which the jutsu is cast. */
    ResourceLocation releaseMarker();

    @Nullable
    NYDOAIHitProfile impactProfile();

    boolean impactOnRelease();

    /** When a jutsu may be chosen, from the actor's health ratio and how long it has held its target. */
    @FunctionalInterface
    interface UsePolicy {
        boolean allows(double healthRatio, long engagementTicks);
    }

    /** Which jutsu a host currently allows. */
    @FunctionalInterface
    interface Loadout {
        boolean allows(ResourceLocation jutsuId);
    }
}
