// Stand-in for Minecraft's RenderType: a named value (format, mode, state shards); setting it up runs its shards' no-op GL state.
package net.minecraft.client.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.VertexFormat;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // bufferSize, affectsCrumbling and sortOnUpload are dropped here; the game keeps them on
        // the type for buffer sizing, the crumbling pass and translucent sorting.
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

    private static final java.util.Map<String, RenderType> ENTITY_TYPES = new java.util.concurrent.ConcurrentHashMap<>();

    /** One cached entity render type per name and texture, as the game memoizes them. */
    private static RenderType entityType(String name, net.minecraft.resources.ResourceLocation texture,
            RenderStateShard.TransparencyStateShard transparency, boolean cull) {
        return ENTITY_TYPES.computeIfAbsent(name + "|" + texture, key -> {
            // No shader shard is set here, while the game gives each entity type its own entity
            // shader.
            CompositeState.CompositeStateBuilder builder = CompositeState.m_110628_()
                    .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                    .m_110671_(f_110152_).m_110677_(f_110154_);
            if (transparency != null) {
                builder.m_110685_(transparency);
            }
            if (!cull) {
                builder.m_110661_(f_110110_);
            }
            return m_173215_(name, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256,
                    true, transparency != null, builder.m_110691_(true));
        });
    }

    private static final RenderType SOLID = blockType("solid", false);
    private static final RenderType CUTOUT = blockType("cutout", true);

    /** A chunk layer drawn from the block atlas; cutout layers drop transparent texels (no GL here). */
    private static RenderType blockType(String name, boolean cutout) {
        // These layers carry only the texture shard; the game's solid and cutout layers also set a
        // block shader and the lightmap.
        return m_173215_(name, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS,
                cutout ? 131072 : 2097152, true, false, CompositeState.m_110628_()
                        .m_173290_(new RenderStateShard.TextureStateShard(
                                net.minecraft.client.renderer.texture.TextureAtlas.f_118259_, false, cutout))
                        .m_110691_(true));
    }

    /** solid */
    public static RenderType m_110451_() {
        return SOLID;
    }

    /** cutout */
    public static RenderType m_110463_() {
        return CUTOUT;
    }

    /** entitySolid */
    public static RenderType m_110446_(net.minecraft.resources.ResourceLocation texture) {
        return entityType("entity_solid", texture, null, true);
    }

    /** entityCutout */
    public static RenderType m_110452_(net.minecraft.resources.ResourceLocation texture) {
        return entityType("entity_cutout", texture, null, true);
    }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(net.minecraft.resources.ResourceLocation texture) {
        return entityType("entity_cutout_no_cull", texture, null, false);
    }

    /** entityTranslucent */
    public static RenderType m_110473_(net.minecraft.resources.ResourceLocation texture) {
        return entityType("entity_translucent", texture, f_110139_, false);
    }

    /** entityTranslucentEmissive */
    public static RenderType m_234338_(net.minecraft.resources.ResourceLocation texture) {
        return entityType("entity_translucent_emissive", texture, f_110139_, false);
    }

    /** eyes: additive, unlit */
    public static RenderType m_110488_(net.minecraft.resources.ResourceLocation texture) {
        // Through the shared builder, eyes also gets the lightmap and overlay shards and keeps
        // depth writes here; the game's eyes type has neither shard and writes color only.
        return entityType("eyes", texture, new RenderStateShard.TransparencyStateShard("additive_transparency", () -> {
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.blendFunc(com.mojang.blaze3d.platform.GlStateManager.SourceFactor.ONE,
                    com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE);
        }, com.mojang.blaze3d.systems.RenderSystem::disableBlend), false);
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
            private RenderStateShard cull;
            private RenderStateShard overlay;

            /** setCullState */
            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard state) {
                this.cull = state;
                return this;
            }

            /** setOverlayState */
            public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard state) {
                this.overlay = state;
                return this;
            }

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
                // Unset slots are left out and outline is ignored; the game fills each unset slot
                // with a default shard, such as culling on or no transparency.
                return new CompositeState(java.util.stream.Stream.of(shader, texture, transparency, cull, lightmap, overlay, writeMask)
                        .filter(java.util.Objects::nonNull).toList());
            }
        }
    }
}
