/*
 * Renders the EntityKageBunshin.EC clone with a humanoid model built from HumanoidModel.m_170681_
 * on a 64 by 64 texture and a shadow radius of 0.5. Every clone gets the same fixed skin, whatever
 * entity it is.
 */
package com.sysalix.voidscythe.v6.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityKageBunshin;

/** A Menma shadow clone: a player-shaped humanoid with the default player skin. */
public class MenmaShadowCloneRenderer extends LivingEntityRenderer<EntityKageBunshin.EC, HumanoidModel<EntityKageBunshin.EC>> {
    /**
     * A single texture for all clones; m_5478_ ignores the entity it is given.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");

    public MenmaShadowCloneRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(LayerDefinition.m_171565_(
                HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F), 64, 64).m_171564_()), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(EntityKageBunshin.EC entity) {
        return TEXTURE;
    }
}
