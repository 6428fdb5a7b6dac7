package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The plain geometry of the placeholder renderers: an axis-aligned box standing on the pose origin, each face
 * mapped to the whole texture.
 */
final class PlaceholderShapes {
    /** The six faces as their normal and four corners (x, y, z as -1/+1 of the half extents; y 0..1 of the height). */
    private static final float[][] FACES = {
            {0, -1, 0, -1, 0, -1, 1, 0, -1, 1, 0, 1, -1, 0, 1},
            {0, 1, 0, -1, 1, 1, 1, 1, 1, 1, 1, -1, -1, 1, -1},
            {0, 0, -1, -1, 1, -1, 1, 1, -1, 1, 0, -1, -1, 0, -1},
            {0, 0, 1, 1, 1, 1, -1, 1, 1, -1, 0, 1, 1, 0, 1},
            {-1, 0, 0, -1, 1, 1, -1, 1, -1, -1, 0, -1, -1, 0, 1},
            {1, 0, 0, 1, 1, -1, 1, 1, 1, 1, 0, 1, 1, 0, -1}};
    /**
     * Texture corners in the same order as each face's four corners, so every face shows the whole
     * texture.
     */
    private static final float[][] UV = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};

    private PlaceholderShapes() {
    }

    /** A box of the given half extents and height, tinted with the packed ARGB colour. */
    static void box(PoseStack poseStack, VertexConsumer consumer, float halfX, float height, float halfZ, int argb, int light) {
        // The box spans y 0..height from the pose origin, so callers that want it centred
        // translate down first.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        for (float[] face : FACES) {
            for (int corner = 0; corner < 4; corner++) {
                // Calls follow the entity vertex format order (position, colour, uv, overlay,
                // light, normal). The unsigned shift keeps alpha in 0..255, where a signed shift
                // would turn 0xFF into -1.
                consumer.m_252986_(pose, face[3 + corner * 3] * halfX, face[4 + corner * 3] * height, face[5 + corner * 3] * halfZ)
                        .m_6122_(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24)
                        .m_7421_(UV[corner][0], UV[corner][1])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light)
                        .m_252939_(normal, face[0], face[1], face[2])
                        .m_5752_();
            }
        }
    }
}
