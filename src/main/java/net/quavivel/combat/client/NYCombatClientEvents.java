package net.quavivel.combat.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Counts the mirrored combat timers down once per client tick, between server syncs. */
@Mod.EventBusSubscriber(modid = "quavivel", value = Dist.CLIENT)
public final class NYCombatClientEvents {
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both phases; END only makes the timers count once per tick.
        if (event.phase == TickEvent.Phase.END) {
            NYCombatClientState.clientTick();
        }
    }

    private NYCombatClientEvents() {
    }
}
