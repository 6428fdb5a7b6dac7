/*
 * Renders the sharingan crow mob with ModelSharinganCrow and one fixed texture for every entity.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.quavivel.client.model.ModelSharinganCrow;

/** Draws the sharingan crow with its placeholder model and texture. */
public class RenderSharinganCrow extends LivingEntityRenderer<Mob, ModelSharinganCrow<Mob>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/sharingan_crow.png");

    public RenderSharinganCrow(EntityRendererProvider.Context context) {
        // The model is built from the part the context gives for LAYER_LOCATION, so a layer
        // definition must be registered there. 0.25F, a small shadow radius, is passed to the base
        // renderer.
        super(context, new ModelSharinganCrow<>(context.m_174023_(ModelSharinganCrow.LAYER_LOCATION)), 0.25F);
    }

    @Override
    public ResourceLocation m_5478_(Mob entity) {
        return TEXTURE;
    }
}
