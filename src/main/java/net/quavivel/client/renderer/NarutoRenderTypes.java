/*
 * Builds custom render types for entity textures: an additive-blend type cached per texture, plus
 * cutout and translucent types that draw both sides of faces. Each one sets up a composite state
 * of shader, texture, transparency and other shards, then creates a QUADS type with a 256-entry
 * buffer in the entity vertex format.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class NarutoRenderTypes extends RenderType {

    /**
     * Private, so the class is used only through its static factories.
     */
    private NarutoRenderTypes(String pName, VertexFormat pFormat, VertexFormat.Mode pMode, int pBufferSize, boolean pAffectsCrumbling, boolean pSort, Runnable pSetupState, Runnable pClearState) {
        super(pName, pFormat, pMode, pBufferSize, pAffectsCrumbling, pSort, pSetupState, pClearState);
    }

    /**
     * Additive types are cached per texture; the ConcurrentHashMap lets callers on different
     * threads look up or create entries without extra locking.
     */
    private static final Map<ResourceLocation, RenderType> ADDITIVE_ENTITY_TYPES = new ConcurrentHashMap<>();

    public static RenderType additiveEntity(ResourceLocation locationIn) {
        // The first call for a texture builds the type, and every later call returns that same
        // instance.
        return ADDITIVE_ENTITY_TYPES.computeIfAbsent(locationIn, NarutoRenderTypes::createAdditiveEntity);
    }

    /**
     * The texture shard is created without blur or mipmaps. The blend function SRC_ALPHA, ONE adds
     * the colour scaled by its alpha onto what is already drawn, so black or transparent texels
     * add nothing.
     */
    private static RenderType createAdditiveEntity(ResourceLocation locationIn) {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(RenderStateShard.f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(locationIn, false, false))
                .m_110685_(new RenderStateShard.TransparencyStateShard("quavivel_additive",
                        () -> {
                            // The blend state is set up just before this type draws.
                            RenderSystem.enableBlend();
                            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                        },
                        () -> {
                            // Putting back the default blend function and disabling blending stops
                            // later render types from drawing additively.
                            RenderSystem.defaultBlendFunc();
                            RenderSystem.disableBlend();
                        }))
                .m_110661_(RenderStateShard.f_110110_)
                .m_110671_(RenderStateShard.f_110152_)
                .m_110677_(RenderStateShard.f_110154_)
                .m_110691_(true);

        // Creates a QUADS type with a 256-entry buffer, with the crumbling and sort flags both set
        // to true.
        return RenderType.m_173215_("quavivel_additive_entity", DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, true, state);
    }

    /** Seal overlay render type without face culling. */
    public static RenderType sealCutoutNoCull(ResourceLocation locationIn) {
        // Unlike additiveEntity, this builds a new state and render type on every call, with no
        // cache.
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(RenderStateShard.f_173113_)
                .m_173290_(new RenderStateShard.TextureStateShard(locationIn, false, false))
                .m_110685_(RenderStateShard.f_110139_)
                .m_110661_(RenderStateShard.f_110110_)
                .m_110671_(RenderStateShard.f_110152_)
                .m_110677_(RenderStateShard.f_110154_)
                .m_110687_(RenderStateShard.f_110114_)
                .m_110691_(true);

        return RenderType.m_173215_("quavivel_seal_cutout_nocull", DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, true, state);
    }

    /**
     * Translucent counterpart of {@link #sealCutoutNoCull}, without face culling.
     */
    public static RenderType translucentNoCull(ResourceLocation locationIn) {
        // Built fresh on every call; it uses the same shards as sealCutoutNoCull except for the
        // shader shard and the name.
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(RenderStateShard.f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(locationIn, false, false))
                .m_110685_(RenderStateShard.f_110139_)
                .m_110661_(RenderStateShard.f_110110_)
                .m_110671_(RenderStateShard.f_110152_)
                .m_110677_(RenderStateShard.f_110154_)
                .m_110687_(RenderStateShard.f_110114_)
                .m_110691_(true);

        return RenderType.m_173215_("quavivel_translucent_nocull", DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, true, state);
    }
}
