package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The shared placeholder geometry of the quavivel vanilla-style models: each is the plain humanoid body (head, hat,
 * body, arms, legs) on a 64x64 sheet under its own layer name.
 */
final class PlaceholderLayers {
	private PlaceholderLayers() {
	}

	/**
	 * Every layer shares the quavivel namespace and the "main" part, so the name alone must be
	 * unique per model.
	 */
	static ModelLayerLocation location(String name) {
		return new ModelLayerLocation(new ResourceLocation("quavivel", name), "main");
	}

	/**
	 * A mesh with no cube deformation and no y offset; textures must be laid out on a 64x64 sheet.
	 */
	static LayerDefinition humanoid() {
		return LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F), 64, 64);
	}
}
