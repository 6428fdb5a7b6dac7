/*
 * Renders the pain naraka mob with ModelPainNaraka and one fixed texture for every entity.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.quavivel.client.model.ModelPainNaraka;

/** Draws the pain naraka with its placeholder model and texture. */
public class RenderPainNaraka extends LivingEntityRenderer<Mob, ModelPainNaraka<Mob>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/pain_naraka.png");

    public RenderPainNaraka(EntityRendererProvider.Context context) {
        // The model is built from the part the context gives for LAYER_LOCATION, so a layer
        // definition must be registered there. 0.5F is the shadow radius passed to the base
        // renderer.
        super(context, new ModelPainNaraka<>(context.m_174023_(ModelPainNaraka.LAYER_LOCATION)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Mob entity) {
        return TEXTURE;
    }
}
