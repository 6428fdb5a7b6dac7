/*
 * Renders the ninja NPC entity type. The renderer builds ModelNinja from its layer, adds a
 * held-item layer and then the dojutsu eye layer, and returns one texture for every ninja. The
 * nested Registration class, subscribed on the client mod bus, registers that layer's definition
 * and binds this renderer's constructor to ModEntities.NINJA.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.entity.EntityNinjaMob;
import net.quavivel.init.ModEntities;

/** Draws the ninja NPC: its model, held items and the dojutsu eyes it carries. */
public class RenderNinja extends LivingEntityRenderer<EntityNinjaMob.Base, ModelNinja<EntityNinjaMob.Base>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/ninja.png");

    public RenderNinja(EntityRendererProvider.Context context) {
        super(context, new ModelNinja<>(context.m_174023_(ModelNinja.LAYER_LOCATION)), 0.5F);
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        // Layers are drawn in the order they are added, so the eyes render after the held items.
        this.m_115326_(new NYDONpcDojutsuEyesLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(EntityNinjaMob.Base entity) {
        return TEXTURE;
    }

    /** The ninja NPC is quavivel's own entity, so quavivel registers its model layer and renderer on the client. */
    @Mod.EventBusSubscriber(modid = "quavivel", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // The renderer's constructor looks up this location, so without this registration the
            // ninja model could not be built.
            event.registerLayerDefinition(ModelNinja.LAYER_LOCATION, ModelNinja::createBodyLayer);
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // RenderNinja::new fits the provider shape because the constructor takes only the
            // context.
            event.registerEntityRenderer(ModEntities.NINJA.get(), RenderNinja::new);
        }
    }
}
