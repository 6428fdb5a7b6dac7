package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders a dojutsu eye as a fully lit glow so the iris stays visible in the dark.
 *
 * Two passes per quad:
 *   1. {@link #glowType} draws the texture with the given vertex alpha.
 *   2. A second pass with the eyes render type adds a boost of about 45% of that alpha.
 *
 * <p>The quad spans {@code (u1..u2, v1..v2)} in texel coordinates of a
 * {@code sheetW × sheetH} sheet.
 */
public final class EyeGlow {

    /**
     * Model units to blocks (1/16). It must match DojutsuEyesLayer so that both place quads the
     * same way.
     */
    private static final float MODEL_SCALE = 0.0625F;
    private static final float GLOW_BOOST = 0.45F; // share of the alpha used for the second pass

    private EyeGlow() {}

    /** Render type used by the first glow pass. Public so other layers can reuse. */
    public static RenderType glowType(ResourceLocation texture) {
        return RenderType.m_234338_(texture);
    }

    /**
     * Alpha that pulses between {@code baseAlpha} and 255 over time, clamped to 0..255.
     */
    public static int pulseAlpha(float ageInTicks, int baseAlpha) {
        // Sine maps to 0..1, so the pulse period is 2π/0.12, about 52 ticks.
        float t = Mth.m_14031_(ageInTicks * 0.12F) * 0.5F + 0.5F;
        // For example, with base 200 and t = 0.5 this gives 200 + 55 * 0.5 = 227.5, which rounds
        // to 228.
        int a = Math.round(baseAlpha + (255 - baseAlpha) * t);
        return Math.max(0, Math.min(255, a));
    }

    /**
     * Render one glow quad covering texel rect {@code (u1..u2, v1..v2)} of a
     * {@code sheetW × sheetH} sheet.
     * {@code alpha} scales the quad's vertex alpha — 0 fully transparent, 255 fully opaque.
     */
    public static void glowQuad(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture,
                                float x1, float x2, float y1, float y2, float z,
                                float u1, float u2, float v1, float v2,
                                float sheetW, float sheetH, int alpha) {
        int a = Math.max(0, Math.min(255, alpha));
        // Pass 1 — texture modulated by vertex alpha.
        emitQuad(buffers.m_6299_(glowType(texture)), poseStack, x1, x2, y1, y2, z, u1, u2, v1, v2, sheetW, sheetH, a);
        // Pass 2 — boost with vertex alpha = GLOW_BOOST × a.
        int boost = Math.round(a * GLOW_BOOST);
        // Skipped when the rounded boost is 0, which happens for a below 2 (1 * 0.45 rounds to 0).
        if (boost > 0) {
            emitQuad(buffers.m_6299_(RenderType.m_110488_(texture)), poseStack, x1, x2, y1, y2, z, u1, u2, v1, v2, sheetW, sheetH, boost);
        }
    }

    private static void emitQuad(VertexConsumer vc, PoseStack poseStack,
                                 float x1, float x2, float y1, float y2, float z,
                                 float u1, float u2, float v1, float v2,
                                 float sheetW, float sheetH, int alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f mat = pose.m_252922_();
        Matrix3f nrm = pose.m_252943_();
        // UVs are normalised here, so callers pass texel coordinates together with the sheet size.
        vert(vc, mat, nrm, x1, y2, z, u1 / sheetW, v2 / sheetH, alpha);
        vert(vc, mat, nrm, x2, y2, z, u2 / sheetW, v2 / sheetH, alpha);
        vert(vc, mat, nrm, x2, y1, z, u2 / sheetW, v1 / sheetH, alpha);
        vert(vc, mat, nrm, x1, y1, z, u1 / sheetW, v1 / sheetH, alpha);
    }

    private static void vert(VertexConsumer vc, Matrix4f mat, Matrix3f nrm,
                             float x, float y, float z, float u, float v, int alpha) {
        // Full light (max block + sky) so the glow ignores surrounding lighting.
        vc.m_252986_(mat, x * MODEL_SCALE, y * MODEL_SCALE, z * MODEL_SCALE)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0x00F000F0)
                .m_252939_(nrm, 0.0F, 0.0F, -1.0F)
                .m_5752_();
    }
}
