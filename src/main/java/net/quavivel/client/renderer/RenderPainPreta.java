/*
 * Renders the pain preta mob with ModelPainPreta and one fixed texture for every entity.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.quavivel.client.model.ModelPainPreta;

/** Draws the pain preta with its placeholder model and texture. */
public class RenderPainPreta extends LivingEntityRenderer<Mob, ModelPainPreta<Mob>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/pain_preta.png");

    public RenderPainPreta(EntityRendererProvider.Context context) {
        // The model is built from the part the context gives for LAYER_LOCATION, so a layer
        // definition must be registered there. 0.5F is the shadow radius passed to the base
        // renderer.
        super(context, new ModelPainPreta<>(context.m_174023_(ModelPainPreta.LAYER_LOCATION)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Mob entity) {
        return TEXTURE;
    }
}
