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
}
