// Stand-in for Minecraft's RenderType: a named value (format, mode, state shards); setting it up runs its shards' no-op GL state.
package net.minecraft.client.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.VertexFormat;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    /** create */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> state.shards.forEach(RenderStateShard::m_110185_),
                () -> state.shards.forEach(RenderStateShard::m_110188_)) {
            @Override
            public String toString() {
                return "RenderType[" + f_110133_ + ":" + state.shards + "]";
            }
        };
    }

    /** format */
    public VertexFormat m_110508_() {
        return format;
    }

    /** mode */
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        /** builder */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private RenderStateShard shader;
            private RenderStateShard texture;
            private RenderStateShard transparency;
            private RenderStateShard lightmap;
            private RenderStateShard writeMask;

            /** setShaderState */
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard state) {
                this.shader = state;
                return this;
            }

            /** setTextureState */
            public CompositeStateBuilder m_173290_(RenderStateShard state) {
                this.texture = state;
                return this;
            }

            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard state) {
                this.transparency = state;
                return this;
            }

            /** setLightmapState */
            public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard state) {
                this.lightmap = state;
                return this;
            }

            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard state) {
                this.writeMask = state;
                return this;
            }

            /** createCompositeState */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(java.util.stream.Stream.of(shader, texture, transparency, lightmap, writeMask)
                        .filter(java.util.Objects::nonNull).toList());
            }
        }
    }
}
