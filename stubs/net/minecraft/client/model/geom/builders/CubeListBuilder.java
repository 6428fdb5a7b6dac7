// Stand-in for Minecraft's CubeListBuilder: the boxes of a model part, each with its texture offset (kept, not drawn).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    /** One box: texture offset, corner, size and growth. */
    public record Box(int u, int v, float x, float y, float z, float width, float height, float depth, float grow) {
    }

    private final List<Box> boxes = new ArrayList<>();
    private int u;
    private int v;

    /** create */
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** texOffs */
    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    /** addBox */
    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        return m_171488_(x, y, z, width, height, depth, CubeDeformation.f_171458_);
    }

    /** addBox with a deformation */
    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        boxes.add(new Box(u, v, x, y, z, width, height, depth, deformation.grow()));
        return this;
    }
}
