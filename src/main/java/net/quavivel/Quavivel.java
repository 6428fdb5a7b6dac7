package net.quavivel;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;

import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModGameRules;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.network.QuavivelNetwork;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The quavivel mod. The parts the v6 expansion's bootstrap registers (its particle registry and the quavivel hooks
 * it lists) are left to it; this class registers the rest of quavivel once.
 */
@Mod(Quavivel.MOD_ID)
public class Quavivel {
	public static final String MOD_ID = "quavivel";
	public static final Logger LOGGER = LoggerFactory.getLogger("Quavivel");

	public Quavivel(IEventBus modBus) {
		LOGGER.info("Loading {}", MOD_ID);
		ModSounds.REGISTRY.register(modBus);
		ModEffects.REGISTRY.register(modBus);
		ModItems.REGISTRY.register(modBus);
		ModEntities.REGISTRY.register(modBus);
		// Game rules and the packet channel are set up in the constructor, before any player can
		// join. Chakra and sage-mode syncs depend on that channel.
		ModGameRules.register();
		QuavivelNetwork.register();
		// Forge-bus hooks nothing else registers (V6Bootstrap registers the dojutsu-slot, Sharingan and glow hooks).
		MinecraftForge.EVENT_BUS.register(new PlayerTracker.PlayerHook());
	}
}
