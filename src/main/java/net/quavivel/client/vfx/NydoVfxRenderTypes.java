/*
 * Builds and caches the render type for each material key, creating it on first request and
 * reusing it afterwards. The composite state takes its shader, texture, blending, depth writing
 * and lightmap from the material, and the two blend shards below are shared by every type.
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/** One cached render type per material: textured quads with position, colour, uv and light. */
public final class NydoVfxRenderTypes {
    /**
     * computeIfAbsent on a ConcurrentHashMap runs create at most once per key, even when lookups
     * race.
     */
    private static final Map<NydoVfxDefinition.Material, RenderType> TYPES = new ConcurrentHashMap<>();
    /**
     * Ordinary transparency: the result is source × source alpha plus destination × (1 − source
     * alpha).
     */
    private static final RenderStateShard.TransparencyStateShard ALPHA = new RenderStateShard.TransparencyStateShard(
            "nydo_vfx_alpha",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            },
            () -> {
                // Both clear steps turn blending off and restore the default blend function, so
                // the next render type starts from the default state.
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });
    /**
     * Destination factor ONE only adds light, so overlapping particles brighten and never darken
     * what is behind them.
     */
    private static final RenderStateShard.TransparencyStateShard ADDITIVE = new RenderStateShard.TransparencyStateShard(
            "nydo_vfx_additive",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            },
            () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    public static RenderType get(NydoVfxDefinition.Material material) {
        return TYPES.computeIfAbsent(material, NydoVfxRenderTypes::create);
    }

    private static RenderType create(NydoVfxDefinition.Material material) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(new RenderStateShard.ShaderStateShard(() -> NydoVfxClientEvents.shader(material.shader)))
                .m_173290_(new RenderStateShard.TextureStateShard(material.texture, false, false))
                .m_110685_(material.blend == NydoVfxDefinition.BlendMode.ADDITIVE ? ADDITIVE : ALPHA)
                .m_110687_(new RenderStateShard.WriteMaskStateShard(true, material.depthWrite))
                .m_110671_(new RenderStateShard.LightmapStateShard(!material.fullbright))
                .m_110691_(false);
        // Lower-casing with Locale.ROOT keeps the name the same under any default locale.
        String name = "quavivel_nydo_vfx_" + material.blend.name().toLowerCase(Locale.ROOT) + "_"
                + material.shader.name().toLowerCase(Locale.ROOT);
        // Quads are sorted on upload only for alpha blending. The additive sum does not depend on
        // draw order, so sorting those would change nothing.
        return RenderType.m_173215_(name, DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 65536, false,
                material.blend == NydoVfxDefinition.BlendMode.ALPHA, state);
    }

    private NydoVfxRenderTypes() {
    }
}
