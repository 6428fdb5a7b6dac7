/*
 * Renders the giant dog 2h mob with ModelGiantDog2h and one fixed texture for every entity.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.quavivel.client.model.ModelGiantDog2h;

/** Draws the giant dog 2h with its placeholder model and texture. */
public class RenderGiantDog2h extends LivingEntityRenderer<Mob, ModelGiantDog2h<Mob>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/giant_dog_2h.png");

    public RenderGiantDog2h(EntityRendererProvider.Context context) {
        // The model is built from the part the context gives for LAYER_LOCATION, so a layer
        // definition must be registered there. 1.5F is the shadow radius passed to the base
        // renderer.
        super(context, new ModelGiantDog2h<>(context.m_174023_(ModelGiantDog2h.LAYER_LOCATION)), 1.5F);
    }

    @Override
    public ResourceLocation m_5478_(Mob entity) {
        return TEXTURE;
    }
}
