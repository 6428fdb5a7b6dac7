/*
 * Declares a humanoid model for one entity layer; PlaceholderLayers supplies both its layer key
 * and its body layout, and HumanoidModel does all posing.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.LivingEntity;

/** Placeholder model of the layer quavivel:pain_animal: the plain humanoid body. */
public class ModelPainAnimal<T extends LivingEntity> extends HumanoidModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = PlaceholderLayers.location("pain_animal");

	/**
	 * HumanoidModel pulls the head, hat, body, arm and leg children out of root by name, so root
	 * must hold them.
	 */
	public ModelPainAnimal(ModelPart root) {
		super(root);
	}

	public static LayerDefinition createBodyLayer() {
		return PlaceholderLayers.humanoid();
	}
}
