package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Passes every vertex on to the wrapped consumer with its texture shifted by the scroll (both axes, wrapped into 0..1)
 * and its alpha scaled, so a flame texture drifts across a model and fades with it.
 */
public class ScrollingVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    private final float uvScroll;
    private final float alpha;

    public ScrollingVertexConsumer(VertexConsumer delegate, float uvScroll, float alpha) {
        this.delegate = delegate;
        // Keeps only the fractional part: 2.3 becomes 0.3, -0.25 becomes 0.75.
        this.uvScroll = uvScroll - (float) Math.floor(uvScroll);
        // Clamped to 0..1 so the scaled alpha stays within 0..255.
        this.alpha = Math.max(0.0F, Math.min(1.0F, alpha));
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        delegate.m_5483_(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        // Example: alpha 200 with a fade of 0.5 gives 100.
        delegate.m_6122_(red, green, blue, Math.round(alpha * this.alpha));
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        // The same shift on both axes makes the texture drift diagonally.
        delegate.m_7421_(u + uvScroll, v + uvScroll);
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int packedOverlay) {
        delegate.m_86008_(packedOverlay);
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int packedLight) {
        delegate.m_85969_(packedLight);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        delegate.m_5601_(x, y, z);
        return this;
    }

    @Override
    public void m_5752_() {
        delegate.m_5752_();
    }
}
