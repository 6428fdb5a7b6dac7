/*
 * Renders the king of hell mob with ModelKingOfHell and one fixed texture for every entity.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.quavivel.client.model.ModelKingOfHell;

/** Draws the king of hell with its placeholder model and texture. */
public class RenderKingOfHell extends LivingEntityRenderer<Mob, ModelKingOfHell<Mob>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/king_of_hell.png");

    public RenderKingOfHell(EntityRendererProvider.Context context) {
        // The model is built from the part the context gives for LAYER_LOCATION, so a layer
        // definition must be registered there. 1.5F is the shadow radius passed to the base
        // renderer.
        super(context, new ModelKingOfHell<>(context.m_174023_(ModelKingOfHell.LAYER_LOCATION)), 1.5F);
    }

    @Override
    public ResourceLocation m_5478_(Mob entity) {
        return TEXTURE;
    }
}
