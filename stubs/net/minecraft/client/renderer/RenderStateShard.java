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

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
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
            super("write_mask_state", () -> RenderSystem.depthMask(writeDepth), () -> RenderSystem.depthMask(true));
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) {
            super(lightmap ? "lightmap" : "no_lightmap", () -> { }, () -> { });
        }
    }
}
