/*
 * Wires up the mod's client side on the physical client. Static handlers answer Forge mod-bus
 * events with key mappings, GUI overlays, menu screens, game-bus listener classes, reload
 * listeners, shaders, particle providers, model layer definitions, extra player render layers and
 * entity renderers. Forge calls each handler once for its event, and these registrations are only
 * accepted during that window. Model layer locations registered in modelLayers are what the player
 * layers and entity renderers later bake, so a model used by a renderer here needs a matching
 * definition there. Two layer definitions are found by reflection and skipped when their class is
 * absent.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;
import com.sysalix.voidscythe.v6.vfx.DonorParticle;
import com.sysalix.voidscythe.v6.vfx.VfxRegistries;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.gilgameshexpansion.LegendaryTechniqueClientBridge;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.client.DojutsuSoundClient;
import net.quavivel.client.DojutsuWheelOverlay;
import net.quavivel.client.PlayerInputClient;
import net.quavivel.client.cinematic.NydoCinematicClientEvents;
import net.quavivel.client.cinematic.NydoCinematicSoundClient;
import net.quavivel.client.gui.GuiMedicalScrollScreen;
import net.quavivel.client.gui.SharinganCrowScreen;
import net.quavivel.client.model.ModelGiantBird;
import net.quavivel.client.model.ModelGiantChameleon;
import net.quavivel.client.model.ModelGiantDog2h;
import net.quavivel.client.model.ModelKingOfHell;
import net.quavivel.client.model.ModelPainAnimal;
import net.quavivel.client.model.ModelPainAsura;
import net.quavivel.client.model.ModelPainDeva;
import net.quavivel.client.model.ModelPainHuman;
import net.quavivel.client.model.ModelPainNaraka;
import net.quavivel.client.model.ModelPainPreta;
import net.quavivel.client.model.ModelPretaShield;
import net.quavivel.client.model.ModelSharinganCrow;
import net.quavivel.client.model.ModelSusanooClothed;
import net.quavivel.client.model.ModelSusanooSkeleton;
import net.quavivel.client.model.ModelSusanooWinged;
import net.quavivel.client.particle.NarutoParticleProviders;
import net.quavivel.client.renderer.DojutsuEyesLayer;
import net.quavivel.client.renderer.RenderAsuraCanonMissile;
import net.quavivel.client.renderer.RenderChibakuTenseiBall;
import net.quavivel.client.renderer.RenderEarthBlocks;
import net.quavivel.client.renderer.RenderGiantBird;
import net.quavivel.client.renderer.RenderGiantChameleon;
import net.quavivel.client.renderer.RenderGiantDog2h;
import net.quavivel.client.renderer.RenderKingOfHell;
import net.quavivel.client.renderer.RenderKunaiExplosive;
import net.quavivel.client.renderer.RenderKunaiShuriken;
import net.quavivel.client.renderer.RenderPainAnimal;
import net.quavivel.client.renderer.RenderPainAsura;
import net.quavivel.client.renderer.RenderPainDeva;
import net.quavivel.client.renderer.RenderPainHuman;
import net.quavivel.client.renderer.RenderPainNaraka;
import net.quavivel.client.renderer.RenderPainPreta;
import net.quavivel.client.renderer.RenderPretaShield;
import net.quavivel.client.renderer.RenderSharinganCrow;
import net.quavivel.client.renderer.RenderSusanooCage;
import net.quavivel.client.renderer.RenderSusanooClothedGeo;
import net.quavivel.client.renderer.RenderSusanooPerfectSlice;
import net.quavivel.client.renderer.RenderSusanooWingedGeo;
import net.quavivel.client.renderer.RenderThrownItemModel;
import net.quavivel.client.renderer.RenderYasakaMagatama;
import net.quavivel.client.vfx.NydoVfxClientEvents;
import net.quavivel.procedure.ProcedureCameraShake;
import net.quavivel.procedure.ProcedureSync;

/**
 * value = Dist.CLIENT keeps this class off dedicated servers, and Bus.MOD limits it to lifecycle
 * and registration events, which is why gameplay listeners are put on the game bus separately
 * during client setup.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class V6NydoClient {
    /**
     * Each mapping registered here shows in the controls menu and keeps its binding in the options
     * file; a mapping left out would exist but never be bound to a key.
     */
    @SubscribeEvent
    public static void keyMappings(RegisterKeyMappingsEvent event) {
        event.register(DojutsuKeys.PRIMARY);
        event.register(DojutsuKeys.SECONDARY);
        event.register(DojutsuKeys.SUMMON_PATH);
        event.register(DojutsuKeys.CYCLE);
        // Tab and the dojutsu wheel are driven by quavivel's KeyBindings, which also selects on release.
        event.register(HollowficationKeys.TOGGLE);
    }

    /**
     * registerAboveAll draws after every vanilla overlay, and these three are drawn in the order
     * they are registered here, so jutsu_pouch ends up on top of both wheels.
     */
    @SubscribeEvent
    public static void overlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("dojutsu_wheel", DojutsuWheelOverlay.DOJUTSU_WHEEL);
        event.registerAboveAll("jutsu_wheel", DojutsuWheelOverlay.JUTSU_WHEEL);
        event.registerAboveAll("jutsu_pouch", DojutsuWheelOverlay.JUTSU_POUCH);
    }

    /**
     * FMLClientSetupEvent handlers can run off the main thread, so the work below goes through
     * enqueueWork, which runs it on the main thread where the shared MenuScreens and render-type
     * maps can be changed.
     */
    @SubscribeEvent
    public static void screens(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            LegendaryTechniqueClientBridge.registerForgeEvents();
            // Each factory receives the menu as its registry entry's concrete type, so the menu
            // registry entry and the screen must stay paired.
            MenuScreens.m_96206_(V6NydoRegistries.SHARINGAN_CROW_MENU.get(),
                    (menu, inventory, title) -> new SharinganCrowScreen(menu, inventory, title));
            MenuScreens.m_96206_(V6NydoRegistries.MEDICAL_SCROLL_MENU.get(),
                    (menu, inventory, title) -> new GuiMedicalScrollScreen(menu, inventory, title));
            // Puts the Amaterasu block in the chunk render layer returned by RenderType.m_110463_
            // instead of the layer it would otherwise get.
            ItemBlockRenderTypes.setRenderLayer(V6NydoRegistries.AMATERASU_BLOCK.get(), RenderType.m_110463_());
            // Registering a Class object subscribes only its static @SubscribeEvent methods, and
            // these land on the game bus, not the mod bus this class listens on.
            MinecraftForge.EVENT_BUS.register(ProcedureCameraShake.ClientHooks.class);
            MinecraftForge.EVENT_BUS.register(ProcedureSync.ClientGlowState.class);
            MinecraftForge.EVENT_BUS.register(DojutsuSoundClient.class);
            MinecraftForge.EVENT_BUS.register(KamuiNoClipClient.class);
            MinecraftForge.EVENT_BUS.register(DojutsuWheelOverlay.class);
            MinecraftForge.EVENT_BUS.register(NydoCinematicClientEvents.class);
            MinecraftForge.EVENT_BUS.register(NydoCinematicSoundClient.class);
            MinecraftForge.EVENT_BUS.register(PlayerInputClient.class);
            MinecraftForge.EVENT_BUS.register(NydoVfxClientEvents.class);
            MinecraftForge.EVENT_BUS.register(DojutsuKeys.class);
            MinecraftForge.EVENT_BUS.register(HollowficationKeys.class);
            MinecraftForge.EVENT_BUS.register(BlackFlashKeys.class);
        });
    }

    /**
     * Reload listeners run on every resource reload, not only at startup, so both VFX and
     * cinematic assets are reloaded with resource packs.
     */
    @SubscribeEvent
    public static void reloadListeners(RegisterClientReloadListenersEvent event) {
        NydoVfxClientEvents.ModBus.registerReloadListeners(event);
        NydoCinematicClientEvents.ModBus.registerReloadListeners(event);
    }

    /**
     * The IOException from loading shader files is not caught here, so a missing or broken shader
     * fails this event instead of being skipped.
     */
    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException {
        NydoVfxClientEvents.ModBus.registerShaders(event);
    }

    /**
     * The shared providers are registered first, then each of the four VFX particle types is bound
     * to DonorParticle in its own Style. The sprite set passed to each factory comes from that
     * particle type's definition.
     */
    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent event) {
        NarutoParticleProviders.onRegisterProviders(event);
        event.registerSpriteSet(VfxRegistries.BLUE_WHITE.get(),
                sprites -> DonorParticle.provider(sprites, DonorParticle.Style.BLUE_WHITE));
        event.registerSpriteSet(VfxRegistries.RED_BLACK.get(),
                sprites -> DonorParticle.provider(sprites, DonorParticle.Style.RED_BLACK));
        event.registerSpriteSet(VfxRegistries.BLACK.get(),
                sprites -> DonorParticle.provider(sprites, DonorParticle.Style.BLACK));
        event.registerSpriteSet(VfxRegistries.VOID_SHADOW.get(),
                sprites -> DonorParticle.provider(sprites, DonorParticle.Style.VOID_SHADOW));
    }

    /**
     * getSkin is asked for both player models, "default" and "slim", so players on either model
     * get the eye and mask layers; leaving one out would hide those layers for players using that
     * model.
     */
    @SubscribeEvent
    public static void playerLayers(EntityRenderersEvent.AddLayers event) {
        addEyeLayer(event, "default");
        addEyeLayer(event, "slim");
        addHollowMaskLayer(event, "default");
        addHollowMaskLayer(event, "slim");
    }

    /**
     * Every location registered here must be unique. A renderer that bakes a location missing from
     * this list fails when it is built, so each ModelX registered here backs a renderer set up in
     * renderers.
     */
    @SubscribeEvent
    public static void modelLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        LegendaryTechniqueClientBridge.registerLayers(event);
        // HollowMaskLayer bakes this location from the EntityModelSet it gets in
        // addHollowMaskLayer.
        event.registerLayerDefinition(HollowMaskModel.LAYER_LOCATION, HollowMaskModel::createBodyLayer);
        // These two layers come from another mod's classes; registerOptionalLayer silently skips
        // them when those classes are not on the classpath.
        registerOptionalLayer(event, "net.gilgameshexpansion.HeianExtraArmsLayer");
        registerOptionalLayer(event, "net.gilgameshexpansion.ImperfectCloakLayer");
        event.registerLayerDefinition(ModelPainDeva.LAYER_LOCATION, ModelPainDeva::createBodyLayer);
        event.registerLayerDefinition(ModelPainAsura.LAYER_LOCATION, ModelPainAsura::createBodyLayer);
        event.registerLayerDefinition(ModelPainAnimal.LAYER_LOCATION, ModelPainAnimal::createBodyLayer);
        event.registerLayerDefinition(ModelPainPreta.LAYER_LOCATION, ModelPainPreta::createBodyLayer);
        event.registerLayerDefinition(ModelPainNaraka.LAYER_LOCATION, ModelPainNaraka::createBodyLayer);
        event.registerLayerDefinition(ModelPainHuman.LAYER_LOCATION, ModelPainHuman::createBodyLayer);
        event.registerLayerDefinition(ModelPretaShield.LAYER_LOCATION, ModelPretaShield::createBodyLayer);
        event.registerLayerDefinition(ModelKingOfHell.LAYER_LOCATION, ModelKingOfHell::createBodyLayer);
        event.registerLayerDefinition(ModelGiantDog2h.LAYER_LOCATION, ModelGiantDog2h::createBodyLayer);
        event.registerLayerDefinition(ModelGiantChameleon.LAYER_LOCATION, ModelGiantChameleon::createBodyLayer);
        event.registerLayerDefinition(ModelGiantBird.LAYER_LOCATION, ModelGiantBird::createBodyLayer);
        event.registerLayerDefinition(ModelSharinganCrow.LAYER_LOCATION, ModelSharinganCrow::createBodyLayer);
        event.registerLayerDefinition(ModelSusanooSkeleton.LAYER_LOCATION, ModelSusanooSkeleton::createBodyLayer);
        event.registerLayerDefinition(ModelSusanooClothed.LAYER_LOCATION, ModelSusanooClothed::createBodyLayer);
        event.registerLayerDefinition(ModelSusanooWinged.LAYER_LOCATION, ModelSusanooWinged::createBodyLayer);
    }

    // Looks the layer up reflectively so the class may be absent; a missing class is skipped.
    private static void registerOptionalLayer(EntityRenderersEvent.RegisterLayerDefinitions event, String className) {
        try {
            // The false flag looks the class up without running its static initialiser; that first
            // runs when the static field is read further down.
            Class<?> layerClass = Class.forName(className, false, V6NydoClient.class.getClassLoader());
            // The class must declare a static field LAYER holding a ModelLayerLocation and a
            // static no-argument method layer returning a LayerDefinition. setAccessible lets both
            // be private. If the class exists but either member is missing, the
            // NoSuchFieldException or NoSuchMethodException is rethrown below, so only a missing
            // class is tolerated.
            Field locationField = layerClass.getDeclaredField("LAYER");
            Method builderMethod = layerClass.getDeclaredMethod("layer");
            locationField.setAccessible(true);
            builderMethod.setAccessible(true);
            // get(null) reads a static field. If LAYER were an instance field this would throw
            // NullPointerException, which neither catch handles.
            ModelLayerLocation location = (ModelLayerLocation) locationField.get(null);
            // The supplier runs later, when layer definitions are built. A Supplier cannot throw
            // checked exceptions, so a failed invoke is wrapped in an unchecked
            // IllegalStateException; a non-LayerDefinition result would fail the cast with
            // ClassCastException.
            event.registerLayerDefinition(location, () -> {
                try {
                    return (LayerDefinition) builderMethod.invoke(null);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not build optional model layer " + className, exception);
                }
            });
        } catch (ClassNotFoundException ignored) {
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not register optional model layer " + className, exception);
        }
    }

    /**
     * If getSkin returns null or a renderer that is not a PlayerRenderer, the instanceof test
     * fails and no layer is added for that skin.
     */
    private static void addEyeLayer(EntityRenderersEvent.AddLayers event, String skin) {
        if (event.getSkin(skin) instanceof PlayerRenderer playerRenderer) {
            // The raw RenderLayerParent cast passes the renderer to DojutsuEyesLayer without its
            // generic type arguments.
            playerRenderer.m_115326_(new DojutsuEyesLayer((RenderLayerParent) playerRenderer));
        }
    }

    /**
     * Unlike the eye layer, the mask layer also gets the event's EntityModelSet so it can bake its
     * own model from the HollowMaskModel location registered in modelLayers.
     */
    private static void addHollowMaskLayer(EntityRenderersEvent.AddLayers event, String skin) {
        if (event.getSkin(skin) instanceof PlayerRenderer playerRenderer) {
            playerRenderer.m_115326_(new HollowMaskLayer((RenderLayerParent) playerRenderer,
                    event.getEntityModels()));
        }
    }

    /**
     * Each entity type from V6Entities gets exactly one renderer factory here. Forge calls the
     * factory with a context when renderers are built, not at registration time.
     */
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        LegendaryTechniqueClientBridge.registerRenderers(event);
        event.registerEntityRenderer(V6Entities.MENMA_RASENRINGU.get(), MenmaRasenringuRenderer::new);
        event.registerEntityRenderer(V6Entities.TEN_SHADOWS_SUMMON.get(), TenShadowsRenderer::new);
        // Rasengan, Rasenshuriken and tail beast ball share the generic orb renderer; each call to
        // the lambda builds its own renderer instance for its type.
        event.registerEntityRenderer(V6Entities.RASENGAN.get(), context -> new MenmaNydoOrbRenderer<>(context));
        event.registerEntityRenderer(V6Entities.RASENSHURIKEN.get(), context -> new MenmaNydoOrbRenderer<>(context));
        event.registerEntityRenderer(V6Entities.TAIL_BEAST_BALL.get(), context -> new MenmaNydoOrbRenderer<>(context));
        event.registerEntityRenderer(V6Entities.KAGE_BUNSHIN.get(), MenmaShadowCloneRenderer::new);
        event.registerEntityRenderer(V6Entities.ASURA_CANON_MISSILE.get(), RenderAsuraCanonMissile::new);
        // The thrown black receiver is drawn through RenderThrownItemModel. It gets the item's
        // RegistryObject from V6ItemsView, not a resolved Item.
        event.registerEntityRenderer(V6Entities.BLACK_RECEIVER_PROJECTILE.get(),
                context -> new RenderThrownItemModel<>(context, V6ItemsView.BLACK_RECEIVER));
        event.registerEntityRenderer(V6Entities.KUNAI_PROJECTILE.get(), RenderKunaiShuriken::new);
        event.registerEntityRenderer(V6Entities.SHURIKEN_PROJECTILE.get(), RenderKunaiShuriken::new);
        event.registerEntityRenderer(V6Entities.KUNAI_EXPLOSIVE_PROJECTILE.get(), RenderKunaiExplosive::new);
        event.registerEntityRenderer(V6Entities.CHIBAKU_TENSEI_BALL.get(), RenderChibakuTenseiBall::new);
        // The Chibaku satellite and plain earth blocks share RenderEarthBlocks, so a change to
        // that renderer affects both entity types.
        event.registerEntityRenderer(V6Entities.CHIBAKU_SATELLITE.get(), RenderEarthBlocks::new);
        event.registerEntityRenderer(V6Entities.EARTH_BLOCKS.get(), RenderEarthBlocks::new);
        event.registerEntityRenderer(V6Entities.PRETA_SHIELD.get(), RenderPretaShield::new);
        event.registerEntityRenderer(V6Entities.KING_OF_HELL.get(), RenderKingOfHell::new);
        event.registerEntityRenderer(V6Entities.GIANT_DOG_2H.get(), RenderGiantDog2h::new);
        event.registerEntityRenderer(V6Entities.GIANT_CHAMELEON.get(), RenderGiantChameleon::new);
        event.registerEntityRenderer(V6Entities.GIANT_BIRD.get(), RenderGiantBird::new);
        event.registerEntityRenderer(V6Entities.PAIN_DEVA.get(), RenderPainDeva::new);
        event.registerEntityRenderer(V6Entities.PAIN_ASURA.get(), RenderPainAsura::new);
        event.registerEntityRenderer(V6Entities.PAIN_ANIMAL.get(), RenderPainAnimal::new);
        event.registerEntityRenderer(V6Entities.PAIN_PRETA.get(), RenderPainPreta::new);
        event.registerEntityRenderer(V6Entities.PAIN_NARAKA.get(), RenderPainNaraka::new);
        event.registerEntityRenderer(V6Entities.PAIN_HUMAN.get(), RenderPainHuman::new);
        event.registerEntityRenderer(V6Entities.SUSANOO_SKELETON.get(), RenderSusanooCage::new);
        event.registerEntityRenderer(V6Entities.SUSANOO_CLOTHED.get(), RenderSusanooClothedGeo::new);
        event.registerEntityRenderer(V6Entities.YASAKA_MAGATAMA.get(), RenderYasakaMagatama::new);
        event.registerEntityRenderer(V6Entities.SUSANOO_WINGED.get(), RenderSusanooWingedGeo::new);
        event.registerEntityRenderer(V6Entities.SUSANOO_PERFECT_SLICE.get(), RenderSusanooPerfectSlice::new);
        event.registerEntityRenderer(V6Entities.SHARINGAN_CROW.get(), RenderSharinganCrow::new);
    }

    /**
     * As a nested holder, V6ItemsView runs its static initialiser only the first time
     * BLACK_RECEIVER is read, which is inside the renderer factory lambda and not when this client
     * class loads.
     */
    private static final class V6ItemsView {
        private static final RegistryObject<Item> BLACK_RECEIVER =
                V6Items.BLACK_RECEIVER;
    }

    /**
     * Every handler is static and the event bus subscribes only static methods for this class, so
     * it is never instantiated.
     */
    private V6NydoClient() {
    }
}
