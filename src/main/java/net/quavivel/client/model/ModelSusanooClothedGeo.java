/*
 * Poses a clothed skeleton entity each animation frame, using the phase-four geometry when hasLegs
 * is true and phase three otherwise, always with one texture. Head angles and a limb-swing walk
 * cycle are computed first. Two overrides then apply in order: isSwingingArms raises the left arm,
 * and an attack value taken from the entity or its owner raises the right arm. Body and head hide
 * while firstPersonMounted is true, and the sword bone follows shouldShowSword.
 */
package net.quavivel.client.model;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntitySusanooClothed;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ModelSusanooClothedGeo extends GeoModel<EntitySusanooClothed.EntityCustom> {

	private static final ResourceLocation PHASE_THREE_MODEL = new ResourceLocation("quavivel",
			"geo/susanoo_phase3.geo.json");
	private static final ResourceLocation PHASE_FOUR_MODEL = new ResourceLocation("quavivel",
			"geo/susanoo_phase4.geo.json");
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel",
			"textures/entity/susanoo_cage.png");
	private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel",
			"animations/susanoo_cage.animation.json");
	private static final float DEG_TO_RAD = 0.017453292F;

	@Override
	public ResourceLocation getModelResource(EntitySusanooClothed.EntityCustom entity) {
		// Only the geometry changes between the two states, while texture and animation files stay
		// the same.
		return entity.hasLegs() ? PHASE_FOUR_MODEL : PHASE_THREE_MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(EntitySusanooClothed.EntityCustom entity) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(EntitySusanooClothed.EntityCustom entity) {
		return ANIMATION;
	}

	@Override
	public void setCustomAnimations(EntitySusanooClothed.EntityCustom entity, long instanceId,
			AnimationState<EntitySusanooClothed.EntityCustom> state) {
		super.setCustomAnimations(entity, instanceId, state);

		boolean firstPersonMounted = Minecraft.m_91087_().f_91075_ != null
				&& Minecraft.m_91087_().f_91075_.equals(entity.m_6688_())
				&& Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
		// Unlike the cage model, only the body and head follow the flag here; arms and legs are
		// never hidden by this method.
		setBoneHidden("bipedBody", firstPersonMounted);
		setBoneHidden("bipedHead", firstPersonMounted);
		// The sword is hidden whenever shouldShowSword is false, and its child bones are hidden
		// with it.
		setBoneHidden("sword", !entity.shouldShowSword());

		GeoBone head = getBone("bipedHead").orElse(null);
		GeoBone rightArm = getBone("bipedRightArm").orElse(null);
		GeoBone leftArm = getBone("bipedLeftArm").orElse(null);
		GeoBone rightLeg = getBone("bipedRightLeg").orElse(null);
		GeoBone leftLeg = getBone("bipedLeftLeg").orElse(null);
		float headPitch = entity.m_146909_() * DEG_TO_RAD;
		float headYaw = Mth.m_14177_(entity.f_20885_ - entity.f_20883_) * DEG_TO_RAD;
		// The head angles are applied as computed, with no sign flip for any state.
		this.setRotation(head, headPitch, headYaw, 0.0F);

		float limbSwing = state.getLimbSwing();
		float limbAmount = Mth.m_14036_(state.getLimbSwingAmount(), 0.0F, 1.0F);
		float rightArmX = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * limbAmount;
		float leftArmX = Mth.m_14089_(limbSwing * 0.6662F) * limbAmount;
		// The legs swing with a 1.2 multiplier, so at the same limbAmount their amplitude is 1.2
		// times the arms'.
		float rightLegX = Mth.m_14089_(limbSwing * 0.6662F) * 1.2F * limbAmount;
		float leftLegX = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 1.2F * limbAmount;

		// This discards the walk value for the left arm; with headPitch at 0 the arm is held at
		// -1.55 radians.
		if (entity.isSwingingArms()) {
			leftArmX = -1.55F + headPitch;
		}

		LivingEntity owner = entity.getOwnerPlayer();
		float attack = owner == null
				? entity.m_21324_(state.getPartialTick())
				: Math.max(entity.m_21324_(state.getPartialTick()), owner.m_21324_(state.getPartialTick()));
		attack = Mth.m_14036_(attack, 0.0F, 1.0F);
		attack = attack * attack * (3.0F - 2.0F * attack);
		// The attack override has no dependence on hasLegs, so the right arm is always the
		// attacking arm. With a shaped attack of 0.5 and headPitch 0, rightArmX becomes -0.625.
		if (attack > 0.0F) {
			rightArmX = -1.25F * attack + headPitch * 0.35F;
		}

		this.setRotation(rightArm, rightArmX, -0.25F * attack + headYaw, 0.35F * attack);
		// The left arm only gets a Y rotation, 0.1 plus headYaw, while isSwingingArms holds.
		this.setRotation(leftArm, leftArmX, entity.isSwingingArms() ? 0.1F + headYaw : 0.0F, 0.0F);
		this.setRotation(rightLeg, rightLegX, 0.0F, 0.0F);
		this.setRotation(leftLeg, leftLegX, 0.0F, 0.0F);
	}

	private void setBoneHidden(String name, boolean hidden) {
		this.getBone(name).ifPresent(bone -> {
			bone.setHidden(hidden);
			bone.setChildrenHidden(hidden);
		});
	}

	private static void setRotation(GeoBone bone, float x, float y, float z) {
		if (bone != null) {
			bone.setRotX(x);
			bone.setRotY(y);
			bone.setRotZ(z);
		}
	}
}
