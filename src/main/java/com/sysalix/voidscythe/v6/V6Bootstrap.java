/*
 * Performs the mod's one-time setup. It registers the arena config, hands the mod event bus to
 * each content registry, adds mod-bus listeners for entity attributes and creative tabs, sets up
 * networking, and subscribes the gameplay systems and imported hooks to the Forge event bus. A
 * synchronized flag guards initialize, so only the first call does any work. fillCreativeTab runs
 * later, once per tab build event, and puts the same item list into two tabs.
 */
package com.sysalix.voidscythe.v6;

import com.sysalix.voidscythe.registry.ModCreativeTabs;
import com.sysalix.voidscythe.v6.arena.ArenaConfig;
import com.sysalix.voidscythe.v6.arena.ArenaManager;
import com.sysalix.voidscythe.v6.arena.LegacyDomainAdapters;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6EntitySetup;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.registry.V6LootModifiers;
import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;
import com.sysalix.voidscythe.v6.registry.V6Sounds;
import com.sysalix.voidscythe.v6.system.ChakraSystem;
import com.sysalix.voidscythe.v6.system.DojutsuSystem;
import com.sysalix.voidscythe.v6.system.HakaiSystem;
import com.sysalix.voidscythe.v6.system.HollowficationSystem;
import com.sysalix.voidscythe.v6.system.IdleTransfigurationSystem;
import com.sysalix.voidscythe.v6.system.OrihimePowerSystem;
import com.sysalix.voidscythe.v6.system.PowerEventHandler;
import com.sysalix.voidscythe.v6.system.PowerUseSmokeTest;
import com.sysalix.voidscythe.v6.system.SummonCasterIgnore;
import com.sysalix.voidscythe.v6.system.TransformationSystem;
import com.sysalix.voidscythe.v6.vfx.BlackHoleVisuals;
import com.sysalix.voidscythe.v6.vfx.VfxRegistries;

import net.gilgameshexpansion.LegendaryTechniqueBridge;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.init.ModParticleTypes;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemSharingan;
import net.quavivel.procedure.ProcedureKamuiJikukanIdo;
import net.quavivel.procedure.ProcedureSync;
import net.quavivel.system.PainPathLifecycleHooks;
import net.quavivel.system.SharinganProgression;
import net.quavivel.world.WorldKamuiDimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class V6Bootstrap {
    /**
     * Namespace shared with the client classes, used for their event subscription, key mapping
     * translation names and model and texture resource locations.
     */
    public static final String MOD_ID = "voidscythe";

    private static final Logger LOGGER = LoggerFactory.getLogger("LegendaryWeaponsV6");
    /**
     * Set by the first initialize call and read under the method's class lock.
     */
    private static boolean initialized;

    public static synchronized void initialize(IEventBus modBus) {
        // A later call, even with a different bus, returns here, so no listener or registry is
        // attached twice.
        if (initialized) {
            return;
        }
        // Set before the registrations below run, so if any of them throws, later calls still
        // return early.
        initialized = true;

        // ArenaConfig.SPEC is a COMMON config stored in voidscythe-arenas.toml; values read from
        // it, such as INFINITE_VOID_COOLDOWN in InfiniteVoidDomain, come from this file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ArenaConfig.SPEC, "voidscythe-arenas.toml");

        // Each register call receives the mod bus so its entries attach during mod loading; the
        // external bridge and particle registry are attached the same way as the mod's own
        // registries.
        V6Items.register(modBus);
        V6Sounds.register(modBus);
        V6LootModifiers.register(modBus);
        V6Entities.register(modBus);
        LegendaryTechniqueBridge.register(modBus);
        V6NydoRegistries.register(modBus);
        VfxRegistries.register(modBus);
        ModParticleTypes.REGISTRY.register(modBus);

        // Mod-bus listeners: entity attributes come from V6EntitySetup, and creative tab contents
        // come from fillCreativeTab below.
        modBus.addListener(V6EntitySetup::attributes);
        V6Network.register();
        modBus.addListener(V6Bootstrap::fillCreativeTab);

        // Passing a Class to the Forge bus subscribes only its static @SubscribeEvent methods.
        MinecraftForge.EVENT_BUS.register(PowerEventHandler.class);
        MinecraftForge.EVENT_BUS.register(DojutsuSystem.class);
        MinecraftForge.EVENT_BUS.register(ChakraSystem.class);
        MinecraftForge.EVENT_BUS.register(ArenaManager.class);
        MinecraftForge.EVENT_BUS.register(LegacyDomainAdapters.class);
        MinecraftForge.EVENT_BUS.register(BlackHoleVisuals.class);
        MinecraftForge.EVENT_BUS.register(SummonCasterIgnore.class);
        MinecraftForge.EVENT_BUS.register(HakaiSystem.class);
        MinecraftForge.EVENT_BUS.register(TransformationSystem.class);
        MinecraftForge.EVENT_BUS.register(PowerUseSmokeTest.class);
        MinecraftForge.EVENT_BUS.register(OrihimePowerSystem.class);
        MinecraftForge.EVENT_BUS.register(IdleTransfigurationSystem.class);
        MinecraftForge.EVENT_BUS.register(HollowficationSystem.class);

        // These hooks are registered as new instances, which subscribes their instance
        // @SubscribeEvent methods; the last two lines go back to class registration for static
        // handlers.
        MinecraftForge.EVENT_BUS.register(new QuavivelVariables.EventBusSubscriber());
        MinecraftForge.EVENT_BUS.register(new DojutsuSlotInventory.PlayerHook());
        MinecraftForge.EVENT_BUS.register(new PainPathLifecycleHooks());
        MinecraftForge.EVENT_BUS.register(new ItemSharingan.SharinganPlayerHook());
        MinecraftForge.EVENT_BUS.register(new ProcedureKamuiJikukanIdo.Hooks());
        MinecraftForge.EVENT_BUS.register(new WorldKamuiDimension.Hooks());
        MinecraftForge.EVENT_BUS.register(SharinganProgression.class);
        MinecraftForge.EVENT_BUS.register(ProcedureSync.ServerGlowState.class);

        LOGGER.info("Initializing Legendary Weapons V6 expansion systems");
    }

    /**
     * Only the combat tab f_256797_ and the mod's VOID_SCYTHE_TAB pass this check, and both
     * receive the identical list below.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        boolean combatTab = event.getTabKey().equals(CreativeModeTabs.f_256797_);
        boolean legendaryTab = event.getTabKey().equals(ModCreativeTabs.VOID_SCYTHE_TAB.getKey());
        if (!combatTab && !legendaryTab) {
            return;
        }

        // Items are appended in call order, so reordering these lines changes their order in both
        // tabs.
        event.accept(V6Items.MAKIMA_CONTRACT);
        event.accept(V6Items.SUNSHINE);
        event.accept(V6Items.DIVINE_AXE_RITA);
        event.accept(V6Items.ALMIGHTY);
        event.accept(V6Items.HAKAI);
        event.accept(V6Items.MASTERED_ULTRA_INSTINCT);
        event.accept(V6Items.ULTRA_EGO);

        event.accept(V6Items.BASE_SHARINGAN);
        event.accept(V6Items.AMATERASU_MANGEKYO);
        event.accept(V6Items.KAMUI_MANGEKYO);
        event.accept(V6Items.ETERNAL_MANGEKYO);
        event.accept(V6Items.RINNEGAN);
        event.accept(V6Items.MANGEKYO_FUSION_SCROLL);
        event.accept(V6Items.MEDICAL_SCROLL);
        event.accept(V6Items.EYE_SCALPEL);
        event.accept(V6Items.AKATSUKI_CLOAK);
        event.accept(V6Items.MENMA_RELEASE);
        event.accept(V6Items.SHUN_SHUN_RIKKA);
        event.accept(V6Items.IDLE_TRANSFIGURATION);
        event.accept(V6Items.MALEVOLENT_LIMITLESS);
        event.accept(V6Items.HOGYOKU);
        event.accept(V6Items.HOLLOW_CERO);
        event.accept(V6Items.HOLLOW_BALA);
        event.accept(V6Items.HOLLOW_SONIDO);
        event.accept(V6Items.HOLLOW_HIERRO);
        event.accept(V6Items.HOLLOW_REGENERATION);
        event.accept(V6Items.HOLLOW_GARGANTA);
        event.accept(V6Items.TEN_SHADOWS);
    }

    private V6Bootstrap() {
    }
}
