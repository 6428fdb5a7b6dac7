/*
 * Draws a GeckoLib cage model for EntitySusanooSkeleton.EntityCustom. The model is tinted with the
 * entity's flame color and fades in over its first 60 ticks, and a render layer then draws a
 * larger additive glow copy of the same baked model. isFullBody is read every frame to pick the
 * vertical offset, the f_114477_ value, the alpha ceiling and the glow strength. A check on the
 * local f_91075_ and the camera lowers opacity and enlarges the main pass for a first-person view,
 * and the color, pose and glow steps share that check.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelSusanooCage;
import net.quavivel.entity.EntitySusanooSkeleton.EntityCustom;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class RenderSusanooCage extends GeoEntityRenderer<EntityCustom> {
	private static final double PHASE_ONE_Y_OFFSET = -0.35D;
	private static final double PHASE_TWO_Y_OFFSET = -0.18D;

	/**
	 * Alpha ceilings on the 0..255 scale used by getRenderColor; the first-person value keeps the
	 * cage almost see-through in that view.
	 */
	private static final float PHASE_ONE_MAX_ALPHA = 120F;
	private static final float PHASE_TWO_MAX_ALPHA = 96F;
	private static final float FIRST_PERSON_MAX_ALPHA = 20F;

	/**
	 * Glow alpha is the base term plus impact times the impact term, chosen by the same priority
	 * as the main alpha, while scale grows by GLOW_IMPACT_SCALE per unit of impact in every view.
	 */
	private static final float GLOW_BASE_ALPHA = 0.18F;
	private static final float GLOW_IMPACT_ALPHA = 0.34F;
	private static final float PHASE_TWO_GLOW_BASE_ALPHA = 0.10F;
	private static final float PHASE_TWO_GLOW_IMPACT_ALPHA = 0.22F;
	private static final float FIRST_PERSON_GLOW_BASE_ALPHA = 0.055F;
	private static final float FIRST_PERSON_GLOW_IMPACT_ALPHA = 0.10F;
	private static final float GLOW_BASE_SCALE = 1.035F;
	private static final float GLOW_IMPACT_SCALE = 0.035F;

	public RenderSusanooCage(EntityRendererProvider.Context context) {
		super(context, new ModelSusanooCage());
		// Starting value for f_114477_; preRender sets it again on every frame from isFullBody
		// (1.15 or 0.5).
		this.f_114477_ = 0.5F;
		this.addRenderLayer(new SusanooArtificialGlowLayer(this));
	}

	@Override
	public void m_7392_(EntityCustom entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		// The supplied packedLight is discarded and the fixed value 15728880 is passed instead, so
		// the light at the entity's position does not affect how the cage draws.
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, 15728880);
	}

	@Override
	public Color getRenderColor(EntityCustom entity, float partialTick, int packedLight) {
		// Channels come from the low 24 bits of the flame color: 0x3366FF gives red 51, green 102
		// and blue 255, and the masks drop any higher bits.
		int color = entity.getFlameColor();
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = color & 0xFF;
		float maxAlpha = isFirstPersonMounted(entity) ? FIRST_PERSON_MAX_ALPHA : entity.isFullBody() ? PHASE_TWO_MAX_ALPHA : PHASE_ONE_MAX_ALPHA;
		// Fades linearly over 60 ticks of age. In phase one at age 30 with partialTick 0 this
		// gives (int)(120*0.5)=60. From age 60 on, the min caps the factor at 1 so alpha stays at
		// 120, and the clamp keeps the result within 0..maxAlpha.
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
		// Recomputed each frame so that f_114477_ follows isFullBody, even if that changes during
		// the entity's life.
		this.f_114477_ = entity.isFullBody() ? 1.15F : 0.5F;
		// Lifts the cage by the entity's passenger attachment height, then lowers it by a phase
		// offset: -0.35 normally and -0.18 once full body. A re-render (the glow layer) already
		// stands in the main pass's pose, so it does not move or scale again.
		if (!isReRender) {
			poseStack.m_85837_(0.0D, entity.m_6048_() + (entity.isFullBody() ? PHASE_TWO_Y_OFFSET : PHASE_ONE_Y_OFFSET), 0.0D);
		}
		// The 1.22 enlargement is applied only in the main pass, so the glow re-render does not
		// apply it a second time.
		if (!isReRender && isFirstPersonMounted(entity)) {
			poseStack.m_85841_(1.22F, 1.22F, 1.22F);
		}
		super.preRender(poseStack, entity, bakedModel, bufferSource, buffer, isReRender, partialTick, packedLight,
				packedOverlay, red, green, blue, alpha);
	}

	@Override
	public boolean m_6512_(EntityCustom entity) {
		return false;
	}

	private static float[] rgb(EntityCustom entity) {
		int color = entity.getFlameColor();
		// Same channel split as getRenderColor but divided by 255 into 0..1 floats for reRender:
		// 0xFF8000 gives 1.0, about 0.502 and 0.0. No alpha is taken from the color.
		return new float[] { ((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F, (color & 0xFF) / 255F };
	}

	private static boolean isFirstPersonMounted(EntityCustom entity) {
		Minecraft minecraft = Minecraft.m_91087_();
		// Requires a non-null f_91075_ before comparing it with entity.m_6688_(). All three
		// conditions must hold, and the check runs again on every call with no cached result.
		return minecraft.f_91075_ != null && minecraft.f_91075_.equals(entity.m_6688_())
				&& minecraft.f_91066_.m_92176_().m_90612_();
	}

	private static class SusanooArtificialGlowLayer extends GeoRenderLayer<EntityCustom> {
		SusanooArtificialGlowLayer(RenderSusanooCage renderer) {
			super(renderer);
		}

		@Override
		public void render(PoseStack poseStack, EntityCustom entity, BakedGeoModel bakedModel,
				RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
				float partialTick, int packedLight, int packedOverlay) {
			float impact = entity.getSusanooImpactGlow(partialTick);
			boolean firstPersonMounted = isFirstPersonMounted(entity);
			// The priority is first-person mounted, then full body, then phase one, matching
			// getRenderColor, so the glow dims together with the main pass.
			float baseAlpha = firstPersonMounted ? FIRST_PERSON_GLOW_BASE_ALPHA
					: entity.isFullBody() ? PHASE_TWO_GLOW_BASE_ALPHA : GLOW_BASE_ALPHA;
			float impactAlpha = firstPersonMounted ? FIRST_PERSON_GLOW_IMPACT_ALPHA
					: entity.isFullBody() ? PHASE_TWO_GLOW_IMPACT_ALPHA : GLOW_IMPACT_ALPHA;
			float alpha = baseAlpha + impact * impactAlpha;
			// In phase one, impact 1 gives alpha 0.18+0.34=0.52 and scale 1.035+0.035=1.07, while
			// impact 0 gives 0.18 at scale 1.035.
			float scale = GLOW_BASE_SCALE + impact * GLOW_IMPACT_SCALE;
			float[] rgb = rgb(entity);
			// Uses the main texture with NarutoRenderTypes.additiveEntity, and takes its own
			// buffer for that type instead of using the buffer passed in.
			RenderType glowType = NarutoRenderTypes.additiveEntity(getTextureResource(entity));
			VertexConsumer glowBuffer = bufferSource.m_6299_(glowType);
			poseStack.m_85836_();
			// The scale sits inside the m_85836_/m_85849_ bracket, so the enlargement is confined
			// to this glow pass.
			poseStack.m_85841_(scale, scale, scale);
			// Passes the fixed light 15728880, the normalized flame color and the computed alpha,
			// ignoring the incoming packedLight and packedOverlay.
			this.getRenderer().reRender(bakedModel, poseStack, bufferSource, entity, glowType, glowBuffer,
					partialTick, 15728880, OverlayTexture.f_118083_, rgb[0], rgb[1], rgb[2], alpha);
			poseStack.m_85849_();
		}
	}

}
