// Stand-in for Mojang's BufferBuilder: records the vertices it is given (position, colour, uv, light) between begin and end.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Mojang's BufferBuilder, which packs the elements its format names into a byte buffer,
 * this one ignores the format, keeps ten floats per vertex and drops overlay and normal values.
 */
public class BufferBuilder implements VertexConsumer {
    private final List<float[]> vertices = new ArrayList<>();
    private final float[] current = new float[10];
    private VertexFormat format;
    private VertexFormat.Mode mode;
    private boolean building;

    /**
     * The capacity is ignored here.
     */
    public BufferBuilder(int capacity) {
    }

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        this.mode = mode;
        this.format = format;
        vertices.clear();
    }

    /** endOrDiscardIfEmpty: null when no vertex was written */
    public RenderedBuffer m_231168_() {
        RenderedBuffer buffer = m_231175_();
        return buffer.vertexCount() == 0 ? null : buffer;
    }

    /** end */
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(format, mode, List.copyOf(vertices));
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        current[0] = (float) x;
        current[1] = (float) y;
        current[2] = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        current[3] = red;
        current[4] = green;
        current[5] = blue;
        current[6] = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        current[7] = u;
        current[8] = v;
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int packedOverlay) {
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int packedLight) {
        current[9] = Float.intBitsToFloat(packedLight);
        return this;
    }

    @Override
    public void m_5752_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        vertices.add(current.clone());
    }

    /** A finished buffer: the format, mode and every vertex as {x, y, z, r, g, b, a, u, v, packedLight}. */
    public record RenderedBuffer(VertexFormat format, VertexFormat.Mode mode, List<float[]> vertices) {
        public int vertexCount() {
            return vertices.size();
        }
    }
}
