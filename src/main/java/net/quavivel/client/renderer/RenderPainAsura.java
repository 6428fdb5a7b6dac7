/*
 * Renders the pain asura mob with ModelPainAsura and one fixed texture for every entity.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.quavivel.client.model.ModelPainAsura;

/** Draws the pain asura with its placeholder model and texture. */
public class RenderPainAsura extends LivingEntityRenderer<Mob, ModelPainAsura<Mob>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/pain_asura.png");

    public RenderPainAsura(EntityRendererProvider.Context context) {
        // The model is built from the part the context gives for LAYER_LOCATION, so a layer
        // definition must be registered there. 0.5F is the shadow radius passed to the base
        // renderer.
        super(context, new ModelPainAsura<>(context.m_174023_(ModelPainAsura.LAYER_LOCATION)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Mob entity) {
        return TEXTURE;
    }
}
