package net.quavivel.ai;

import net.minecraft.resources.ResourceLocation;

/** A named point in an action's timeline, fired once when the action's elapsed ticks reach it. */
public record NYDOAIActionMarker(ResourceLocation id, int tick) {
}
