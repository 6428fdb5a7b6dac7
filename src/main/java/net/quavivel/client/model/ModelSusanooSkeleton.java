package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * Legacy vanilla model of the skeleton Susanoo (placeholder humanoid body): phase one is a ribcage with arms and head,
 * phase two stands on legs. The body pass leaves out the headwear, which only the flame shell covers.
 */
public class ModelSusanooSkeleton<T extends LivingEntity> extends HumanoidModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = PlaceholderLayers.location("susanoo_skeleton");
	/**
	 * Set before each pass. True marks the flame shell pass, the only pass in which the headwear
	 * is drawn.
	 */
	private boolean renderFlame;

	public ModelSusanooSkeleton(ModelPart root) {
		super(root);
	}

	public static LayerDefinition createBodyLayer() {
		return PlaceholderLayers.humanoid();
	}

	public void setSkeletonVisibility(boolean isPhaseTwo) {
		// Legs show only in phase two. No other part's visibility is touched here.
		f_102813_.f_104207_ = isPhaseTwo;
		f_102814_.f_104207_ = isPhaseTwo;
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
		// Restored, so later passes and the next frame see the caller's setting.
		f_102809_.f_104207_ = headwear;
	}
}
