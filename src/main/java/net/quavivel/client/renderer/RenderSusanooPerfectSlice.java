/*
 * Renders the slice entity as a flat box turned to its interpolated yaw. The box is drawn with
 * EyeGlow's glow render type at full light, and the base renderer's pass runs after the rotated
 * draw.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** Draws the Perfect Susanoo's sword slash as a thin, full-bright blade as wide as the entity, turned to its yaw. */
public class RenderSusanooPerfectSlice extends EntityRenderer<Entity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/susanoo_slice.png");

    public RenderSusanooPerfectSlice(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_())));
        // Half the entity's width on x and a fixed half depth of 0.05 on z make a blade 0.1 thick.
        // 0xC0B070FF packs alpha 0xC0, which is 192 of 255, over the colour 0xB070FF.
        PlaceholderShapes.box(poseStack, buffers.m_6299_(EyeGlow.glowType(TEXTURE)), entity.m_20205_() / 2.0F,
                entity.m_20206_(), 0.05F, 0xC0B070FF, 15728880);
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return TEXTURE;
    }
}
