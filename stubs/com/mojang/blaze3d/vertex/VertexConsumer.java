// Stand-in for Mojang's VertexConsumer: the vertex element calls a renderer makes, one vertex ended by endVertex.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** vertex(x, y, z) */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(r, g, b, a) as 0..255 */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords(packed overlay) */
    VertexConsumer m_86008_(int packedOverlay);

    /** uv2(packed block and sky light) */
    VertexConsumer m_85969_(int packedLight);

    /** endVertex */
    void m_5752_();

    /** normal(x, y, z); a consumer that keeps no normals ignores it */
    default VertexConsumer m_5601_(float x, float y, float z) {
        // Ignored by default here; in Minecraft every consumer implements normal itself.
        return this;
    }

    /** vertex(matrix, x, y, z): the position moved by the pose matrix */
    default VertexConsumer m_252986_(org.joml.Matrix4f matrix, float x, float y, float z) {
        org.joml.Vector4f v = matrix.transform(new org.joml.Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x(), v.y(), v.z());
    }

    /** normal(matrix, x, y, z): the normal turned by the normal matrix */
    default VertexConsumer m_252939_(org.joml.Matrix3f matrix, float x, float y, float z) {
        org.joml.Vector3f n = matrix.transform(new org.joml.Vector3f(x, y, z));
        return m_5601_(n.x(), n.y(), n.z());
    }
}
