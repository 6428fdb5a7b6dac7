/*
 * Draws the clothed Susanoo through a vanilla living-entity model whose base body pass has no
 * render type. What shows comes from layers run in constructor order: a translucent tint of the
 * main texture, a slightly shrunk flame shell with the gas texture, a headwear-only pass, then
 * held items. Each custom layer takes its color from the entity's flame color and an alpha that
 * fades from 0 to 0.8 over 60 ticks. All layers share one model instance, so m_7392_ sets clothed
 * visibility on it before any layer runs, and the flame pass switches the model's render-flame
 * flag on and back off.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSusanooClothed;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.entity.EntitySusanooClothed.EntityCustom;

public class RenderSusanooClothed extends LivingEntityRenderer<EntityCustom, ModelSusanooClothed<EntityCustom>> {
	private static final ResourceLocation MAIN_TEXTURE = new ResourceLocation("quavivel",
			"textures/susanoo_clothed.png");
	private static final ResourceLocation FLAME_TEXTURE = new ResourceLocation("quavivel", "textures/gas256.png");

	public RenderSusanooClothed(EntityRendererProvider.Context context) {
		super(context, new ModelSusanooClothed<>(context.m_174023_(ModelSusanooClothed.LAYER_LOCATION)), 2.4F);
		// Layer order matters: the flame layer sets the shared flag back to false when it
		// finishes, so the headwear and item layers that follow see it at false.
		this.m_115326_(new MainTintLayer<>(this));
		this.m_115326_(new FlameLayer<>(this));
		this.m_115326_(new HeadwearGlowLayer<>(this));
		this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
	}

	@Override
	public void m_7392_(EntityCustom entity, float entityYaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		// Visibility is set on the shared model held in f_115290_ before super renders, so every
		// layer in this frame draws with the first-person choice already applied.
		this.f_115290_.setClothedVisibility(entity, this.isFirstPersonPassenger(entity));
		// The incoming packedLight is replaced with the fixed value 15728880.
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, 15728880);
	}

	private boolean isFirstPersonPassenger(EntityCustom entity) {
		Minecraft minecraft = Minecraft.m_91087_();
		// Same three-part check as the cage renderer's isFirstPersonMounted, including the null
		// guard on f_91075_ before the equals call.
		return minecraft.f_91075_ != null && minecraft.f_91075_.equals(entity.m_6688_())
				&& minecraft.f_91066_.m_92176_().m_90612_();
	}

	@Override
	@Nullable
	protected RenderType m_7225_(EntityCustom entity, boolean bodyVisible, boolean translucent, boolean glowing) {
		// Returning null for every entity leaves the base pass with no render type for the body,
		// so the visible geometry comes from the layers.
		return null;
	}

	@Override
	protected boolean m_6512_(EntityCustom entity) {
		return false;
	}

	@Override
	protected int m_6086_(EntityCustom entity, BlockPos pos) {
		// Returns 15 for every entity and position; the BlockPos is not read.
		return 15;
	}

	@Override
	public ResourceLocation m_5478_(EntityCustom entity) {
		return MAIN_TEXTURE;
	}

	private static float[] colorAndAlpha(EntitySusanooBase entity, float ageInTicks) {
		int color = entity.getFlameColor();
		// Alpha is 0.8*min(age/60,1): it is 0 at age 0, 0.4 at age 30 and 0.8 from age 60 on.
		return new float[] { ((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F, (color & 0xFF) / 255F,
				0.8F * Math.min(ageInTicks / 60F, 1F) };
	}

	private static class MainTintLayer<T extends EntityCustom> extends RenderLayer<T, ModelSusanooClothed<T>> {
		MainTintLayer(RenderLayerParent<T, ModelSusanooClothed<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
				float headPitch) {
			float[] rgba = colorAndAlpha(entity, ageInTicks);
			ModelSusanooClothed<T> model = this.m_117386_();
			// The flag is cleared here as well as after the flame pass, so this layer draws the
			// non-flame geometry whatever state the model was left in.
			model.setRenderFlame(false);
			// Draws with translucentNoCull on the main texture and the fixed 15728880 light, not
			// packedLight.
			VertexConsumer main = buffer.m_6299_(NarutoRenderTypes.translucentNoCull(MAIN_TEXTURE));
			model.m_7695_(poseStack, main, 15728880, OverlayTexture.f_118083_, rgba[0], rgba[1],
					rgba[2], rgba[3]);
		}
	}

	private static class HeadwearGlowLayer<T extends EntityCustom> extends RenderLayer<T, ModelSusanooClothed<T>> {
		HeadwearGlowLayer(RenderLayerParent<T, ModelSusanooClothed<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
				float headPitch) {
			// Only the fading alpha is used; no flame tint reaches renderHeadwearOnly, which draws
			// through RenderType.m_110488_ on the main texture.
			float alpha = colorAndAlpha(entity, ageInTicks)[3];
			VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(MAIN_TEXTURE));
			this.m_117386_().renderHeadwearOnly(poseStack, glow, 15728880, OverlayTexture.f_118083_, alpha);
		}
	}

	private static class FlameLayer<T extends EntityCustom> extends RenderLayer<T, ModelSusanooClothed<T>> {
		FlameLayer(RenderLayerParent<T, ModelSusanooClothed<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
				float headPitch) {
			float[] rgba = colorAndAlpha(entity, ageInTicks);
			ModelSusanooClothed<T> model = this.m_117386_();
			// The wrapper's second argument grows with age at 0.010 per tick, giving 1.0 at age
			// 100; the fade alpha is passed to it as well as to the model call.
			VertexConsumer flame = new ScrollingVertexConsumer(
					buffer.m_6299_(NarutoRenderTypes.translucentNoCull(FLAME_TEXTURE)), ageInTicks * 0.010F,
					rgba[3]);
			model.setRenderFlame(true);
			poseStack.m_85836_();
			// The flame shell is drawn at 99% size inside the m_85836_/m_85849_ bracket, while the
			// main tint draws at full size.
			poseStack.m_85841_(0.99F, 0.99F, 0.99F);
			model.m_7695_(poseStack, flame, 15728880, OverlayTexture.f_118083_, rgba[0], rgba[1],
					rgba[2], rgba[3]);
			poseStack.m_85849_();
			// Setting the flag back to false restores the shared model's default state for the
			// layers and frames that follow.
			model.setRenderFlame(false);
		}
	}

}
