// Stand-in for Minecraft's OverlayTexture: the packed overlay coordinates (hurt flash / white flash).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** NO_OVERLAY: u 0, v 10 packed as v << 16 | u */
    public static final int f_118083_ = 10 << 16;
}
