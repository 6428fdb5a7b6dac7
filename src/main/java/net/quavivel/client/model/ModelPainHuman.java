/*
 * Declares a humanoid model for one entity layer, keyed and shaped through PlaceholderLayers,
 * leaving all posing and rendering to HumanoidModel.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.LivingEntity;

/** Placeholder model of the layer quavivel:pain_human: the plain humanoid body. */
public class ModelPainHuman<T extends LivingEntity> extends HumanoidModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = PlaceholderLayers.location("pain_human");

	/**
	 * HumanoidModel looks up the head, hat, body, arm and leg children of root by name, so root
	 * must carry them.
	 */
	public ModelPainHuman(ModelPart root) {
		super(root);
	}

	public static LayerDefinition createBodyLayer() {
		return PlaceholderLayers.humanoid();
	}
}
