/*
 * Draws an orb entity as two full-bright textured squares centred half the entity's height above
 * its position: a solid core and a larger, fainter halo. The pose is rotated by
 * f_114476_.m_253208_() when f_114476_ is not null. The core's half-size swings 8% either way
 * around half the entity's width with a sine of its age. The static quad helper and the light
 * constant are shared with the ring renderer.
 */
package com.sysalix.voidscythe.v6.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.joml.Matrix4f;

/**
 * The Rasengan, Rasenshuriken and Tailed Beast Ball orbs: a full-bright camera-facing disc as wide as the entity,
 * pulsing with its age, with a fainter halo around it.
 */
public class MenmaNydoOrbRenderer<T extends Entity> extends EntityRenderer<T> {
    /**
     * Packed light that both this renderer and the ring renderer use in place of the packedLight
     * passed in, so the effects are never darkened by their surroundings.
     */
    static final int FULL_BRIGHT = 0xF000F0;
    private static final ResourceLocation TEXTURE = new ResourceLocation("voidscythe", "textures/entity/menma_orb.png");

    public MenmaNydoOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
        float age = entity.f_19797_ + partialTick;
        // Worked numbers: for an entity 1.0 wide the half-size swings between 0.46 and 0.54, and
        // sin(age * 0.6) completes one pulse about every 10.5 ticks (2π / 0.6).
        float radius = entity.m_20205_() * 0.5F * (1.0F + 0.08F * (float) Math.sin(age * 0.6F));
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        if (f_114476_ != null) {
            poseStack.m_252781_(f_114476_.m_253208_());
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(m_5478_(entity)));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        quad(consumer, pose, radius, 255);
        // The halo is 1.4 times the pulsing half-size, so it pulses with the core, and alpha 90 of
        // 255 keeps it fainter.
        quad(consumer, pose, radius * 1.4F, 90);
        // Popped before super runs, so the base renderer works in the entity's own frame without
        // this offset and rotation.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /** A square of half-size {@code half} facing +Z, full-bright, with the whole texture. */
    static void quad(VertexConsumer consumer, Matrix4f pose, float half, int alpha) {
        // Each row is x, y, u, v; the corners run counterclockwise seen from +Z, and the bottom
        // edge gets v = 1 so the texture stands upright.
        float[][] corners = {{-half, -half, 0, 1}, {half, -half, 1, 1}, {half, half, 1, 0}, {-half, half, 0, 0}};
        for (float[] c : corners) {
            consumer.m_252986_(pose, c[0], c[1], 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(c[2], c[3])
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        }
    }
}
