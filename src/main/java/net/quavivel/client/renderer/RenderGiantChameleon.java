/*
 * Renders the giant chameleon mob with ModelGiantChameleon and the same texture for every entity.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.quavivel.client.model.ModelGiantChameleon;

/** Draws the giant chameleon with its placeholder model and texture. */
public class RenderGiantChameleon extends LivingEntityRenderer<Mob, ModelGiantChameleon<Mob>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/giant_chameleon.png");

    public RenderGiantChameleon(EntityRendererProvider.Context context) {
        // The model comes from the part the context returns for LAYER_LOCATION, so a layer
        // definition must already be registered under that location. 1.5F is the shadow radius
        // passed to the base renderer.
        super(context, new ModelGiantChameleon<>(context.m_174023_(ModelGiantChameleon.LAYER_LOCATION)), 1.5F);
    }

    @Override
    public ResourceLocation m_5478_(Mob entity) {
        return TEXTURE;
    }
}
