/*
 * Draws the ring as a flat horizontal band in the entity's mid-height plane, reaching from 70% to
 * 100% of half the entity's width and turned further each frame by the entity's age. Each segment
 * is one quad from the inner to the outer edge between two angles, built by the vertex helper with
 * the orb renderer's light constant at alpha 200.
 */
package com.sysalix.voidscythe.v6.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.sysalix.voidscythe.v6.entity.MenmaRasenringuEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/**
 * The Rasenringu: a flat spinning ring around the entity's centre, as wide as the entity (the Dai version is a
 * larger entity), with more segments for the Dai one.
 */
public class MenmaRasenringuRenderer extends EntityRenderer<MenmaRasenringuEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("voidscythe", "textures/entity/menma_rasenringu.png");

    public MenmaRasenringuRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(MenmaRasenringuEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(MenmaRasenringuEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        float outer = entity.m_20205_() * 0.5F;
        float inner = outer * 0.7F;
        // Each segment edge is straight, so the larger Dai ring gets 32 segments instead of 16 to
        // keep its outline round.
        int segments = entity.isDai() ? 32 : 16;
        // The spin angle in radians grows 0.35 per tick, about one full turn every 18 ticks (2π /
        // 0.35); adding partialTick keeps the motion smooth between ticks.
        double spin = (entity.f_19797_ + partialTick) * 0.35;
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(m_5478_(entity)));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (int i = 0; i < segments; i++) {
            // Segment i spans spin + 2πi/n to spin + 2π(i+1)/n; with n = 16 each covers 22.5
            // degrees, and the last segment ends where the first begins, which closes the ring.
            double a0 = spin + 2.0 * Math.PI * i / segments;
            double a1 = spin + 2.0 * Math.PI * (i + 1) / segments;
            // u runs across the band (0 inner, 1 outer) and v runs around it, so the texture wraps
            // once around the whole ring.
            float v0 = i / (float) segments;
            float v1 = (i + 1) / (float) segments;
            // The corners go inner and outer at a0, then outer and inner at a1, so every quad has
            // the same winding.
            vertex(consumer, pose, inner, a0, 0.0F, v0);
            vertex(consumer, pose, outer, a0, 1.0F, v0);
            vertex(consumer, pose, outer, a1, 1.0F, v1);
            vertex(consumer, pose, inner, a1, 0.0F, v1);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, float radius, double angle, float u, float v) {
        // A point on a circle in the XZ plane at height 0, with its normal along +Y because the
        // ring lies flat.
        consumer.m_252986_(pose, radius * (float) Math.cos(angle), 0.0F, radius * (float) Math.sin(angle))
                .m_6122_(255, 255, 255, 200).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(MenmaNydoOrbRenderer.FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
    }
}
