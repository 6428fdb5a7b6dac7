/*
 * Client setup and effects for technique projectiles. registerLayers supplies the cube model that
 * every TechniqueRenderer bakes, and registerRenderers binds one renderer per Kind to the entity
 * types created by the server-side bridge. registerForgeEvents subscribes the class to the Forge
 * bus so that trails spawns one particle per nearby technique each client tick, with the colour
 * picked by trail.
 */
package net.gilgameshexpansion;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sysalix.voidscythe.v6.vfx.VfxRegistries;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client side of the Limitless and Shrine techniques: each technique projectile is drawn as a full-bright core model
 * sized to its reach, and leaves a trail of the expansion's particles in its technique's colours.
 */
public final class LegendaryTechniqueClientBridge {
    /**
     * The same layer key is used to register the cube definition and to bake it in each renderer,
     * so both must keep the same value.
     */
    public static final ModelLayerLocation CORE_LAYER =
            new ModelLayerLocation(new ResourceLocation("voidscythe", "technique_core"), "main");
    /** Technique projectiles farther than this from the local player leave no trail. */
    private static final double TRAIL_RANGE = 64.0;

    /**
     * Registering the class object subscribes its static event methods, of which trails is the
     * only one here.
     */
    public static void registerForgeEvents() {
        MinecraftForge.EVENT_BUS.register(LegendaryTechniqueClientBridge.class);
    }

    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(CORE_LAYER, LegendaryTechniqueClientBridge::coreLayer);
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        for (TechniqueEntity.Kind kind : TechniqueEntity.Kind.values()) {
            // This needs the entity types to exist already, because type reads each kind's
            // registered entry.
            event.registerEntityRenderer(LegendaryTechniqueBridge.type(kind), TechniqueRenderer::new);
        }
    }

    /** One 16-pixel cube: the core, scaled to each technique's size when drawn. */
    private static LayerDefinition coreLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The cube runs from -8 to 8 in model units of 1/16 block, so it is one block wide at
        // scale 1 and centred on the origin. Its texture sheet is 64 by 32.
        mesh.m_171576_().m_171599_("core", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-8.0F, -8.0F, -8.0F, 16.0F, 16.0F, 16.0F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @SubscribeEvent
    public static void trails(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Skips the start phase, and skips ticks with no local player or no loaded level, such as
        // while a menu is open without a world.
        if (event.phase != TickEvent.Phase.END || player == null || minecraft.f_91073_ == null) {
            return;
        }
        // The search is a box, not a sphere, reaching 64 blocks each way from the player's
        // bounding box. Only living, not removed, entities are kept.
        List<TechniqueEntity> techniques = minecraft.f_91073_.m_6443_(TechniqueEntity.class,
                player.m_20191_().m_82400_(TRAIL_RANGE), TechniqueEntity::m_6084_);
        for (TechniqueEntity technique : techniques) {
            // One particle per technique per tick, placed at mid-height with zero starting speed.
            // Any motion comes from the particle's own gravity.
            minecraft.f_91073_.m_7106_(trail(technique.kind()), technique.m_20185_(),
                    technique.m_20186_() + technique.m_20206_() * 0.5, technique.m_20189_(), 0.0, 0.0, 0.0);
        }
    }

    /** Blue techniques trail blue-white, red ones red-black, the purple and the supernova the void shadow, Shrine black. */
    static SimpleParticleType trail(TechniqueEntity.Kind kind) {
        // The switch has no default, so adding a Kind without a case here stops compilation.
        return switch (kind) {
            case BLUE, BLUE_NORMAL -> VfxRegistries.BLUE_WHITE.get();
            case RED, RED_DISMANTLE -> VfxRegistries.RED_BLACK.get();
            case HOLLOW_PURPLE, HOLLOW_SUPERNOVA -> VfxRegistries.VOID_SHADOW.get();
            case DISMANTLE, DIVINE_FLAMES -> VfxRegistries.BLACK.get();
        };
    }

    static final class TechniqueRenderer extends EntityRenderer<TechniqueEntity> {
        private final ModelPart core;

        TechniqueRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.core = context.m_174023_(CORE_LAYER);
        }

        @Override
        public ResourceLocation m_5478_(TechniqueEntity entity) {
            // For RED this resolves to voidscythe:textures/entity/technique/limitless_red.png.
            return new ResourceLocation("voidscythe", "textures/entity/technique/" + entity.kind().id + ".png");
        }

        @Override
        public void m_7392_(TechniqueEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buffers, int packedLight) {
            float size = entity.m_20205_();
            poseStack.m_85836_();
            // Lifting by half the height centres the cube on the hitbox. Scaling by the width then
            // makes its side equal that width, for example 1.5 blocks for RED.
            poseStack.m_85837_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
            poseStack.m_85841_(size, size, size);
            // 0xF000F0 is full block and sky light, so the core ignores the light level where it
            // is.
            core.m_104306_(poseStack, buffers.m_6299_(RenderType.m_110473_(m_5478_(entity))), 0xF000F0,
                    OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            // The pose is popped before the base renderer runs, so its own drawing is not scaled
            // or lifted.
            poseStack.m_85849_();
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        }
    }

    private LegendaryTechniqueClientBridge() {
    }
}
