// Stand-in for Minecraft's CubeDeformation: how much a cube is grown on every side.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F);
    private final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }

    /**
     * One growth for all axes; the game's keeps one per axis.
     */
    public float grow() {
        return grow;
    }
}
