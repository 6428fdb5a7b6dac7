/*
 * Entry point of the mod. Forge builds it with the mod event bus, which the constructor hands to
 * the legacy deferred registers for items, entity types and creative tabs before loading the game
 * rules and passing the same bus to the v6 bootstrap.
 */
package com.sysalix.voidscythe;

import com.sysalix.voidscythe.registry.ModCreativeTabs;
import com.sysalix.voidscythe.registry.ModEntities;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.v6.V6Bootstrap;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The voidscythe mod: its legacy registries and the v6 expansion, registered once on its mod bus. */
@Mod(VoidScythe.MOD_ID)
public class VoidScythe {
    public static final String MOD_ID = "voidscythe";
    private static final Logger LOGGER = LoggerFactory.getLogger("VoidScythe");

    public VoidScythe(IEventBus modBus) {
        LOGGER.info("Loading {}", MOD_ID);
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        // Adds nothing to the bus; the call just loads ModGameRules so that its rule keys exist.
        ModGameRules.register();
        V6Bootstrap.initialize(modBus);
    }
}
