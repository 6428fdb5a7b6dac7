/*
 * Draws the GeckoLib version of the clothed Susanoo, tinted with the entity's flame color and
 * fading in over 60 ticks. A layer adds an additive glow copy by re-rendering the baked model
 * slightly enlarged. hasLegs splits two phases that differ in vertical offset, f_114477_ value,
 * alpha ceiling and glow strength, and each of those steps reads it fresh. There is no
 * first-person branch, and the translation in preRender runs whether or not isReRender is set.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelSusanooClothedGeo;
import net.quavivel.entity.EntitySusanooClothed.EntityCustom;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class RenderSusanooClothedGeo extends GeoEntityRenderer<EntityCustom> {
	/**
	 * Without legs this offset is added to m_6048_(); with legs the fixed offset is used on its
	 * own (see preRender).
	 */
	private static final double PHASE_THREE_Y_OFFSET = -0.28D;
	private static final double PHASE_FOUR_Y_OFFSET = -0.08D;

	/**
	 * Alpha ceilings on the 0..255 scale: 155 without legs and 168 with legs.
	 */
	private static final float PHASE_THREE_MAX_ALPHA = 155F;
	private static final float PHASE_FOUR_MAX_ALPHA = 168F;

	private static final float GLOW_BASE_ALPHA = 0.24F;
	private static final float GLOW_IMPACT_ALPHA = 0.36F;
	private static final float GLOW_BASE_SCALE = 1.045F;
	private static final float GLOW_IMPACT_SCALE = 0.040F;

	public RenderSusanooClothedGeo(EntityRendererProvider.Context context) {
		super(context, new ModelSusanooClothedGeo());
		// Initial f_114477_; preRender sets it to 2.2 with legs or 1.35 without on every frame.
		this.f_114477_ = 1.35F;
		this.addRenderLayer(new ArtificialGlowLayer(this));
	}

	@Override
	public void m_7392_(EntityCustom entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		// The incoming packedLight is replaced with the fixed value 15728880.
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, 15728880);
	}

	@Override
	public Color getRenderColor(EntityCustom entity, float partialTick, int packedLight) {
		int color = entity.getFlameColor();
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = color & 0xFF;
		float maxAlpha = entity.hasLegs() ? PHASE_FOUR_MAX_ALPHA : PHASE_THREE_MAX_ALPHA;
		// At age 30 with partialTick 0 and no legs this gives (int)(155*0.5)=77. From age 60 on it
		// holds at the ceiling of 155, or 168 with legs.
		int alpha = Mth.m_14045_((int) (maxAlpha * Math.min((entity.f_19797_ + partialTick) / 60F, 1F)), 0, (int) maxAlpha);
		return Color.ofRGBA(red, green, blue, alpha);
	}

	@Override
	public RenderType getRenderType(EntityCustom entity, ResourceLocation texture, MultiBufferSource bufferSource,
			float partialTick) {
		return RenderType.m_234338_(texture);
	}

	@Override
	public void preRender(PoseStack poseStack, EntityCustom entity, BakedGeoModel bakedModel,
			MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		this.f_114477_ = entity.hasLegs() ? 2.2F : 1.35F;
		// By ternary precedence, with legs the translation is a plain -0.08, and without legs it
		// is m_6048_() minus 0.28.
		poseStack.m_85837_(0.0D, entity.hasLegs() ? PHASE_FOUR_Y_OFFSET : entity.m_6048_() + PHASE_THREE_Y_OFFSET, 0.0D);
		super.preRender(poseStack, entity, bakedModel, bufferSource, buffer, isReRender, partialTick, packedLight,
				packedOverlay, red, green, blue, alpha);
	}

	@Override
	public boolean m_6512_(EntityCustom entity) {
		return false;
	}

	private static float[] rgb(EntityCustom entity) {
		int color = entity.getFlameColor();
		return new float[] { ((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F, (color & 0xFF) / 255F };
	}

	private static class ArtificialGlowLayer extends GeoRenderLayer<EntityCustom> {
		ArtificialGlowLayer(RenderSusanooClothedGeo renderer) {
			super(renderer);
		}

		@Override
		public void render(PoseStack poseStack, EntityCustom entity, BakedGeoModel bakedModel,
				RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
				float partialTick, int packedLight, int packedOverlay) {
			float impact = entity.getSusanooImpactGlow(partialTick);
			// With legs the base alpha rises to 0.29 and the scale gains 0.015. With legs and
			// impact 1 that gives alpha 0.65 and scale 1.10; without legs and impact 0 it gives
			// 0.24 and 1.045.
			float alpha = (entity.hasLegs() ? 0.29F : GLOW_BASE_ALPHA) + impact * GLOW_IMPACT_ALPHA;
			float scale = GLOW_BASE_SCALE + (entity.hasLegs() ? 0.015F : 0F) + impact * GLOW_IMPACT_SCALE;
			float[] rgb = rgb(entity);
			// Additive render type on the same texture, drawn into its own buffer rather than the
			// one passed in.
			RenderType glowType = NarutoRenderTypes.additiveEntity(getTextureResource(entity));
			VertexConsumer glowBuffer = bufferSource.m_6299_(glowType);
			poseStack.m_85836_();
			poseStack.m_85841_(scale, scale, scale);
			// The pass uses the fixed light 15728880 and the normalized flame color with the
			// computed alpha, inside the m_85836_/m_85849_ bracket that holds the scale.
			this.getRenderer().reRender(bakedModel, poseStack, bufferSource, entity, glowType, glowBuffer,
					partialTick, 15728880, OverlayTexture.f_118083_, rgb[0], rgb[1], rgb[2], alpha);
			poseStack.m_85849_();
		}
	}

}
