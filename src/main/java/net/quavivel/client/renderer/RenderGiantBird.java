/*
 * Renders the giant bird mob with ModelGiantBird and one fixed texture for every entity.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.quavivel.client.model.ModelGiantBird;

/** Draws the giant bird with its placeholder model and texture. */
public class RenderGiantBird extends LivingEntityRenderer<Mob, ModelGiantBird<Mob>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/giant_bird.png");

    public RenderGiantBird(EntityRendererProvider.Context context) {
        // The model is built from the part the context returns for LAYER_LOCATION, so a layer
        // definition must be registered under that location. 2.0F is the shadow radius handed to
        // the base renderer.
        super(context, new ModelGiantBird<>(context.m_174023_(ModelGiantBird.LAYER_LOCATION)), 2.0F);
    }

    @Override
    public ResourceLocation m_5478_(Mob entity) {
        return TEXTURE;
    }
}
