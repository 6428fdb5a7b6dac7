/*
 * Renders the shield entity as a box from PlaceholderShapes using EyeGlow's glow render type. The
 * box is tinted a fixed light blue, takes its alpha from EyeGlow.pulseAlpha over the entity's age,
 * and is drawn at full light whatever light value is passed in.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws the Preta path's absorbing barrier as a see-through shell whose alpha pulses with the entity's age. */
public class RenderPretaShield extends EntityRenderer<Entity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/preta_shield.png");

    public RenderPretaShield(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Adding partialTicks to the age keeps the pulse smooth between ticks. The division by 2
        // halves whatever pulseAlpha returns, and the result is then shifted into the top byte of
        // the colour.
        int alpha = EyeGlow.pulseAlpha(entity.f_19797_ + partialTicks, 60) / 2;
        float half = entity.m_20205_() / 2.0F;
        // Half the width on x and z and the full height make the shell cover the entity's box,
        // because box stands on the pose origin.
        PlaceholderShapes.box(poseStack, buffers.m_6299_(EyeGlow.glowType(TEXTURE)), half, entity.m_20206_(), half,
                alpha << 24 | 0x9FD8FF, 15728880);
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return TEXTURE;
    }
}
