/*
 * Selects the model and texture for a skeleton entity according to its isFullBody flag and poses
 * the biped bones each animation frame. The pose is built from head angles, a limb-swing walk
 * cycle and an attack swing taken from the entity or its owner player. Phase one raises the right
 * arm to attack, while full-body mode flips the head angles and raises the left arm instead. Limb
 * bones are hidden while firstPersonMounted is true, and every bone write skips bones the loaded
 * model lacks.
 */
package net.quavivel.client.model;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntitySusanooSkeleton;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ModelSusanooCage extends GeoModel<EntitySusanooSkeleton.EntityCustom> {

	private static final ResourceLocation PHASE_ONE_MODEL = new ResourceLocation("quavivel",
			"geo/susanoo_cage.geo.json");
	private static final ResourceLocation PHASE_TWO_MODEL = new ResourceLocation("quavivel",
			"geo/susanoo_phase2.geo.json");
	private static final ResourceLocation PHASE_ONE_TEXTURE = new ResourceLocation("quavivel",
			"textures/entity/susanoo_cage.png");
	private static final ResourceLocation PHASE_TWO_TEXTURE = new ResourceLocation("quavivel",
			"textures/entity/susanoo_phase2_itachi.png");
	private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel",
			"animations/susanoo_cage.animation.json");
	/**
	 * Approximately PI / 180, so multiplying an angle in degrees by it gives radians; for example
	 * 90 becomes about 1.5708.
	 */
	private static final float DEG_TO_RAD = 0.017453292F;

	@Override
	public ResourceLocation getModelResource(EntitySusanooSkeleton.EntityCustom entity) {
		return entity.isFullBody() ? PHASE_TWO_MODEL : PHASE_ONE_MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(EntitySusanooSkeleton.EntityCustom entity) {
		// Uses the same isFullBody test as getModelResource, so the phase-two texture is only ever
		// paired with the phase-two geometry.
		return entity.isFullBody() ? PHASE_TWO_TEXTURE : PHASE_ONE_TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(EntitySusanooSkeleton.EntityCustom entity) {
		return ANIMATION;
	}

	@Override
	public void setCustomAnimations(EntitySusanooSkeleton.EntityCustom entity, long instanceId,
			AnimationState<EntitySusanooSkeleton.EntityCustom> state) {
		super.setCustomAnimations(entity, instanceId, state);

		// The flag is true only when all three chained checks pass; testing f_91075_ for null
		// first keeps equals from being called on a null reference.
		boolean firstPersonMounted = Minecraft.m_91087_().f_91075_ != null
				&& Minecraft.m_91087_().f_91075_.equals(entity.m_6688_())
				&& Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
		// The body is always shown, and the five other bones are set visible again on every frame
		// where the flag is false.
		setBoneHidden("bipedBody", false);
		setBoneHidden("bipedHead", firstPersonMounted);
		setBoneHidden("bipedLeftArm", firstPersonMounted);
		setBoneHidden("bipedRightArm", firstPersonMounted);
		setBoneHidden("bipedLeftLeg", firstPersonMounted);
		setBoneHidden("bipedRightLeg", firstPersonMounted);

		// Missing bones come back as null; the head check and setRotation then skip them instead
		// of failing.
		GeoBone head = getBone("bipedHead").orElse(null);
		GeoBone rightArm = getBone("bipedRightArm").orElse(null);
		GeoBone leftArm = getBone("bipedLeftArm").orElse(null);
		GeoBone rightLeg = getBone("bipedRightLeg").orElse(null);
		GeoBone leftLeg = getBone("bipedLeftLeg").orElse(null);
		float headPitch = entity.m_146909_() * DEG_TO_RAD;
		float headYaw = Mth.m_14177_(entity.f_20885_ - entity.f_20883_) * DEG_TO_RAD;
		// In full-body mode both head angles change sign; for example a pitch of 30 degrees
		// (0.5236) is written as -0.5236.
		if (entity.isFullBody()) {
			headPitch = -headPitch;
			headYaw = -headYaw;
		}
		if (head != null) {
			head.setRotX(headPitch);
			head.setRotY(headYaw);
			head.setRotZ(0.0F);
		}

		float limbSwing = state.getLimbSwing();
		float limbAmount = Mth.m_14036_(state.getLimbSwingAmount(), 0.0F, 1.0F);
		// The added PI shifts the right arm and left leg input relative to the left arm and right
		// leg; the legs use a larger 1.4 multiplier.
		float rightArmX = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * limbAmount;
		float leftArmX = Mth.m_14089_(limbSwing * 0.6662F) * limbAmount;
		float rightLegX = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbAmount;
		float leftLegX = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbAmount;

		LivingEntity owner = entity.getOwnerPlayer();
		// Taking the larger value lets either the entity's own swing or its owner's swing drive
		// the attack pose.
		float attack = owner == null
				? entity.m_21324_(state.getPartialTick())
				: Math.max(entity.m_21324_(state.getPartialTick()), owner.m_21324_(state.getPartialTick()));
		attack = Mth.m_14036_(attack, 0.0F, 1.0F);
		// This curve keeps 0 and 1 fixed but eases the values between them; for example 0.25
		// becomes 0.0625 * 2.5 = 0.15625, while 0.5 stays 0.5.
		attack = attack * attack * (3.0F - 2.0F * attack);
		// Any attack replaces the walk swing on one arm: the right arm in phase one, the left arm
		// in full-body mode, with the opposite sign.
		if (attack > 0.0F && !entity.isFullBody()) {
			rightArmX = -1.25F * attack + headPitch * 0.35F;
		} else if (attack > 0.0F) {
			leftArmX = 1.25F * attack + headPitch * 0.35F;
		}

		// Only the attacking arm receives Y and Z values. With attack at 1 in phase one, the right
		// arm gets Y = -0.25 + headYaw and Z = 0.35, while the left arm gets 0 and 0.
		this.setRotation(rightArm, rightArmX,
				entity.isFullBody() ? 0.0F : -0.25F * attack + headYaw,
				entity.isFullBody() ? 0.0F : 0.35F * attack);
		this.setRotation(leftArm, leftArmX,
				entity.isFullBody() ? 0.25F * attack + headYaw : 0.0F,
				entity.isFullBody() ? -0.35F * attack : 0.0F);
		this.setRotation(rightLeg, rightLegX, 0.0F, 0.0F);
		this.setRotation(leftLeg, leftLegX, 0.0F, 0.0F);
	}

	/**
	 * Does nothing when the bone is absent, and it also hides or shows the bone's children.
	 */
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
