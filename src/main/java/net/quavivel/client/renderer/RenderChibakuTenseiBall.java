/*
 * Renders the gravity ball entity as a dark, matte UV sphere whose radius comes from the entity's
 * scale and is capped by its profile. The large planetary-devastation profile skips the sphere and
 * gets only the base renderer's output. The sphere is rebuilt every frame as a grid of quads with
 * grey, full-bright vertex shading on a plain white texture.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityChibakuTenseiBall;
import net.quavivel.entity.gravity.GravityMassProfiles;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RenderChibakuTenseiBall extends EntityRenderer<EntityChibakuTenseiBall.EntityCustom> {
    /**
     * A plain white texture, so the vertex colours alone set what the sphere looks like.
     */
    private static final ResourceLocation SOLID_WHITE =
            new ResourceLocation("quavivel", "textures/white_square.png");
    /**
     * 40 stacks by 80 slices gives 3200 quads, or 12800 vertices, every frame.
     */
    private static final int CORE_STACKS = 40;
    private static final int CORE_SLICES = 80;
    /**
     * Maps entity scale to radius; for example, a scale of 30 gives 30 * 0.042 = 1.26 before the
     * clamp.
     */
    private static final float VISUAL_SCALE_FACTOR = 0.042F;

    public RenderChibakuTenseiBall(EntityRendererProvider.Context context) {
        super(context);
        // Sets the base renderer's shadow radius to zero, so no ground shadow is drawn.
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(EntityChibakuTenseiBall.EntityCustom entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        if (GravityMassProfiles.PLANETARY_DEVASTATION_LARGE.id.equals(entity.getProfileId())) {
            // The large profile skips the core sphere.
            super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
            return;
        }
        float rawScale = entity.getEntityScale();
        // The radius is clamped between 0.9 and the profile's visualCoreMaxRadius; a scale of 10
        // gives 0.42, which is raised to 0.9.
        float radius = Mth.m_14036_(
                rawScale * VISUAL_SCALE_FACTOR,
                0.9f,
                entity.getProfile().visualCoreMaxRadius
        );
        pose.m_85836_();
        // Raises the sphere's centre by 0.125 blocks per unit of scale; a scale of 8 lifts it by
        // 1.0.
        pose.m_85837_(0.0, 0.125 * rawScale, 0.0);

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110446_(this.m_5478_(entity)));
        renderMatteCoreSphere(pose, vc, radius);
        // The pose is popped before the base render, so the lift does not carry into it.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
    }


    private static void renderMatteCoreSphere(PoseStack pose, VertexConsumer vc, float radius) {
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normalMatrix = last.m_252943_();

        // phi runs from 0 to pi, pole to pole, and theta from 0 to 2*pi around the axis; both step
        // by 4.5 degrees.
        for (int stack = 0; stack < CORE_STACKS; stack++) {
            float phi0 = 3.1415927F * stack / CORE_STACKS;
            float phi1 = 3.1415927F * (stack + 1) / CORE_STACKS;
            for (int slice = 0; slice < CORE_SLICES; slice++) {
                float theta0 = (float) (6.283185307179586 * slice / CORE_SLICES);
                float theta1 = (float) (6.283185307179586 * (slice + 1) / CORE_SLICES);
                sphereQuad(vc, matrix, normalMatrix, radius, phi0, phi1, theta0, theta1);
            }
        }
    }

    private static void sphereQuad(
            VertexConsumer vc,
            Matrix4f matrix,
            Matrix3f normalMatrix,
            float radius,
            float phi0,
            float phi1,
            float theta0,
            float theta1
    ) {
        // The four corners of one grid cell, taken around its edge so they form a single quad.
        CoreVertex a = CoreVertex.of(radius, phi0, theta0);
        CoreVertex b = CoreVertex.of(radius, phi1, theta0);
        CoreVertex c = CoreVertex.of(radius, phi1, theta1);
        CoreVertex d = CoreVertex.of(radius, phi0, theta1);

        coreVertex(vc, matrix, normalMatrix, a, theta0, phi0);
        coreVertex(vc, matrix, normalMatrix, b, theta0, phi1);
        coreVertex(vc, matrix, normalMatrix, c, theta1, phi1);
        coreVertex(vc, matrix, normalMatrix, d, theta1, phi0);
    }

    private static void coreVertex(
            VertexConsumer vc,
            Matrix4f matrix,
            Matrix3f normalMatrix,
            CoreVertex p,
            float theta,
            float phi
    ) {
        // Dark matte shading: brighter toward the top and the sides.
        float vertical = (p.ny + 1.0f) * 0.5f;
        // Horizontal length of the unit normal: 1 at the equator and 0 at the poles.
        float side = Mth.m_14116_(p.nx * p.nx + p.nz * p.nz);
        // The top pole gives 3 + 9 = 12, the bottom pole 3, and the equator 3 + 4.5 + 4 = 11.5,
        // which truncates to 11; out of 255, every value is very dark.
        int shade = Mth.m_14045_(
                (int) (3.0f + 9.0f * vertical + 4.0f * side),
                3,
                18
        );

        vc.m_252986_(matrix, p.x, p.y, p.z)
                .m_6122_(shade, shade, shade, 255)
                .m_7421_(theta / 6.2831855F, phi / 3.1415927F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normalMatrix, p.nx, p.ny, p.nz)
                .m_5752_();
    }

    /**
     * Holds one surface point and its unit normal, which is the same direction as the point seen
     * from the centre.
     */
    private static final class CoreVertex {
        final float x;
        final float y;
        final float z;
        final float nx;
        final float ny;
        final float nz;

        private CoreVertex(float x, float y, float z, float nx, float ny, float nz) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
        }

        /**
         * Spherical coordinates measured from +Y: phi 0 gives the top point (0, radius, 0), and
         * theta turns in the XZ plane starting from +X.
         */
        static CoreVertex of(float radius, float phi, float theta) {
            float sinPhi = Mth.m_14031_(phi);
            float nx = sinPhi * Mth.m_14089_(theta);
            float ny = Mth.m_14089_(phi);
            float nz = sinPhi * Mth.m_14031_(theta);
            return new CoreVertex(nx * radius, ny * radius, nz * radius, nx, ny, nz);
        }
    }

    /**
     * This texture is the one render uses to fetch the buffer for the sphere.
     */
    @Override
    public ResourceLocation m_5478_(EntityChibakuTenseiBall.EntityCustom pEntity) {
        return SOLID_WHITE;
    }
}
