package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntitySusanooClothed;

/**
 * Legacy vanilla model of the clothed Susanoo (placeholder humanoid body). The body pass leaves out the headwear, which
 * has its own glow pass; the flame pass draws the whole shell.
 */
public class ModelSusanooClothed<T extends LivingEntity> extends HumanoidModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = PlaceholderLayers.location("susanoo_clothed");
	/**
	 * Set before each pass. True marks the flame shell pass, the only pass in which the headwear
	 * is drawn.
	 */
	private boolean renderFlame;

	public ModelSusanooClothed(ModelPart root) {
		super(root);
	}

	public static LayerDefinition createBodyLayer() {
		return PlaceholderLayers.humanoid();
	}

	/** The rider's own first-person view hides head, headwear and body; legs show only once the Susanoo has them. */
	public void setClothedVisibility(EntitySusanooClothed.EntityCustom entity, boolean firstPerson) {
		f_102808_.f_104207_ = !firstPerson;
		f_102809_.f_104207_ = !firstPerson;
		f_102810_.f_104207_ = !firstPerson;
		// These two parts are shown in every view, first person included.
		f_102811_.f_104207_ = true;
		f_102812_.f_104207_ = true;
		// Both legs are set again on every call, so a Susanoo that loses its legs hides them once
		// more.
		f_102813_.f_104207_ = entity.hasLegs();
		f_102814_.f_104207_ = entity.hasLegs();
	}

	public void setRenderFlame(boolean renderFlame) {
		this.renderFlame = renderFlame;
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green,
			float blue, float alpha) {
		// Saves the visibility the caller set, so it can be put back after the draw.
		boolean headwear = f_102809_.f_104207_;
		// The headwear draws only in the flame pass, and only if it was visible to begin with.
		f_102809_.f_104207_ = headwear && renderFlame;
		super.m_7695_(poseStack, consumer, light, overlay, red, green, blue, alpha);
		// Restored, so the glow pass and the next frame see the caller's setting rather than this
		// pass's override.
		f_102809_.f_104207_ = headwear;
	}

	/** Only the headwear, white, at the given alpha. */
	public void renderHeadwearOnly(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float alpha) {
		// Goes straight to the part, so the renderFlame flag plays no role here. The part's own
		// visibility flag still applies.
		f_102809_.m_104306_(poseStack, consumer, light, overlay, 1.0F, 1.0F, 1.0F, alpha);
	}
}
