// Stand-in for Minecraft's RenderStateShard: a named piece of render state whose setup/clear run the (no-op) GL calls.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    /** setupRenderState */
    public void m_110185_() {
        setupState.run();
    }

    /** clearRenderState */
    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    /** RENDERTYPE_ENTITY_TRANSLUCENT_SHADER and RENDERTYPE_ENTITY_CUTOUT_SHADER (no vanilla shader programs are loaded) */
    protected static final ShaderStateShard f_173066_ = new ShaderStateShard(() -> null);
    protected static final ShaderStateShard f_173113_ = new ShaderStateShard(() -> null);
    /** TRANSLUCENT_TRANSPARENCY: ordinary alpha blending */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }, RenderSystem::disableBlend);
    /** NO_CULL */
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    /** LIGHTMAP */
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    /** OVERLAY */
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    /** COLOR_DEPTH_WRITE */
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            // Both state runnables are empty here; the game's no-cull shard disables face culling
            // on setup and re-enables it on clear.
            super(cull ? "cull" : "no_cull", () -> { }, () -> { });
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) {
            super(overlay ? "overlay" : "no_overlay", () -> { }, () -> { });
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Nothing is bound here and blur and mipmap are dropped; the game binds this texture
            // on setup with those filter settings.
            super("texture", () -> { }, () -> { });
            this.texture = texture;
        }

        @Override
        public String toString() {
            return f_110133_ + "[" + texture + "]";
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> { }, () -> { });
            this.shader = shader;
        }

        @Override
        public String toString() {
            ShaderInstance instance = shader.get();
            return f_110133_ + "[" + (instance == null ? "none" : instance.m_173365_()) + "]";
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            // writeColor is ignored here; the game also turns off color writes on setup when it is
            // false.
            super("write_mask_state", () -> RenderSystem.depthMask(writeDepth), () -> RenderSystem.depthMask(true));
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) {
            super(lightmap ? "lightmap" : "no_lightmap", () -> { }, () -> { });
        }
    }
}
