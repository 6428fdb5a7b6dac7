/*
 * Renders an entity as a single box of the fixed dirt texture, drawn by PlaceholderShapes and
 * sized from the entity's own dimensions, and then lets the base renderer run. The texture method
 * returns that same location.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws a lifted chunk of earth (Chibaku Tensei satellites, earth blocks) as a dirt block filling the entity's box. */
public class RenderEarthBlocks extends EntityRenderer<Entity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/block/dirt.png");

    public RenderEarthBlocks(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.5F;
    }

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        float half = entity.m_20205_() / 2.0F;
        // No pose change is needed, because box already stands on the pose origin. Half the width
        // on x and z plus the full height therefore match the entity's box: width 1 and height 1
        // span -0.5..0.5 across and 0..1 up.
        PlaceholderShapes.box(poseStack, buffers.m_6299_(RenderType.m_110446_(TEXTURE)), half, entity.m_20206_(), half,
                0xFFFFFFFF, light);
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return TEXTURE;
    }
}
