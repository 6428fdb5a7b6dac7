/*
 * Poses a winged skeleton entity each animation frame using a single model, texture and animation.
 * The walk-cycle arm and leg angles are first blended toward a flying pose when the entity is off
 * the ground and moving horizontally. Two overrides follow in order: isSwingingArms sets the left
 * arm, and the attack value from the entity or its owner sets the right arm. The wings and their
 * sixteen flap bones are then rotated from getWingSwingProgress. Sword and totsuka bones show or
 * hide on entity state.
 */
package net.quavivel.client.model;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.init.ModItems;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ModelSusanooWingedGeo extends GeoModel<EntitySusanooWinged.EntityCustom> {

	private static final ResourceLocation MODEL = new ResourceLocation("quavivel",
			"geo/susanoo_phase5.geo.json");
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel",
			"textures/entity/susanoo_cage.png");
	private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel",
			"animations/susanoo_cage.animation.json");
	private static final float DEG_TO_RAD = 0.017453292F;

	@Override
	public ResourceLocation getModelResource(EntitySusanooWinged.EntityCustom entity) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(EntitySusanooWinged.EntityCustom entity) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(EntitySusanooWinged.EntityCustom entity) {
		return ANIMATION;
	}

	@Override
	public void setCustomAnimations(EntitySusanooWinged.EntityCustom entity, long instanceId,
			AnimationState<EntitySusanooWinged.EntityCustom> state) {
		super.setCustomAnimations(entity, instanceId, state);

		boolean firstPersonMounted = Minecraft.m_91087_().f_91075_ != null
				&& Minecraft.m_91087_().f_91075_.equals(entity.m_6688_())
				&& Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
		setBoneHidden("bipedBody", firstPersonMounted);
		setBoneHidden("bipedHead", firstPersonMounted);
		setBoneHidden("sword", !entity.shouldShowSword());
		// The totsuka bone is shown only when the result of entity.m_21205_() passes the m_150930_
		// check against ModItems.TOTSUKA_SWORD.
		setBoneHidden("totsuka", !entity.m_21205_().m_150930_(ModItems.TOTSUKA_SWORD.get()));

		GeoBone head = getBone("bipedHead").orElse(null);
		GeoBone rightArm = getBone("bipedRightArm").orElse(null);
		GeoBone leftArm = getBone("bipedLeftArm").orElse(null);
		GeoBone rightLeg = getBone("bipedRightLeg").orElse(null);
		GeoBone leftLeg = getBone("bipedLeftLeg").orElse(null);
		GeoBone rightWing = getBone("rightWing").orElse(null);
		GeoBone leftWing = getBone("leftWing").orElse(null);
		float headPitch = entity.m_146909_() * DEG_TO_RAD;
		float headYaw = Mth.m_14177_(entity.f_20885_ - entity.f_20883_) * DEG_TO_RAD;
		this.setRotation(head, headPitch, headYaw, 0.0F);

		float limbSwing = state.getLimbSwing();
		float limbAmount = Mth.m_14036_(state.getLimbSwingAmount(), 0.0F, 1.0F);
		float rightArmX = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * limbAmount;
		float leftArmX = Mth.m_14089_(limbSwing * 0.6662F) * limbAmount;
		float rightLegX = Mth.m_14089_(limbSwing * 0.6662F) * 1.15F * limbAmount;
		float leftLegX = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 1.15F * limbAmount;

		// flyingPose is 0 whenever m_20096_ is true. Otherwise it is the horizontal motion scaled
		// by 1.2 and passed through Mth.m_14036_ with bounds 0 and 1.
		float flyingPose = entity.m_20096_() ? 0.0F
				: Mth.m_14036_((float) (entity.getMotionXZ().m_165924_() * 1.2), 0.0F, 1.0F);
		// The 0.05 threshold ignores very slow drift. Above it, leg swing drops to 15 percent and
		// both arms are blended by flyingPose toward fixed forward angles.
		if (flyingPose > 0.05F) {
			rightLegX *= 0.15F;
			leftLegX *= 0.15F;
			rightArmX = Mth.m_14179_(flyingPose, rightArmX, -1.4F + headPitch * 0.25F);
			leftArmX = Mth.m_14179_(flyingPose, leftArmX, -0.65F + headPitch * 0.15F);
		}

		// This runs after the flight blend, so a swinging left arm overrides the flying pose, just
		// as the attack below overrides it for the right arm.
		if (entity.isSwingingArms()) {
			leftArmX = -1.55F + headPitch;
		}

		LivingEntity owner = entity.getOwnerPlayer();
		float attack = owner == null
				? entity.m_21324_(state.getPartialTick())
				: Math.max(entity.m_21324_(state.getPartialTick()), owner.m_21324_(state.getPartialTick()));
		attack = Mth.m_14036_(attack, 0.0F, 1.0F);
		attack = attack * attack * (3.0F - 2.0F * attack);
		if (attack > 0.0F) {
			rightArmX = -1.25F * attack + headPitch * 0.35F;
		}

		this.setRotation(rightArm, rightArmX, -0.25F * attack + headYaw, 0.35F * attack);
		this.setRotation(leftArm, leftArmX, entity.isSwingingArms() ? 0.1F + headYaw : 0.0F, 0.0F);
		this.setRotation(rightLeg, rightLegX, 0.0F, 0.0F);
		this.setRotation(leftLeg, leftLegX, 0.0F, 0.0F);

		float wing = entity.getWingSwingProgress();
		// The wings rest at plus or minus 0.44 on Z; with wing at 1 they spread to -0.96 and 0.96.
		this.setRotation(rightWing, 0.0F, 0.0F, -0.44F - wing * 0.52F);
		this.setRotation(leftWing, 0.0F, 0.0F, 0.44F + wing * 0.52F);
		// flap1..flap8 belong to one wing, flap9..flap16 mirror them on the other
		for (int i = 1; i <= 8; i++) {
			// Outer flaps bend less than inner ones: with wing at 1, flap1 gets 2.37 and flap8
			// gets 1.81, and flap9 to flap16 receive the same values negated.
			this.setRotation(getBone("flap" + i).orElse(null), 0.0F, 0.0F, wing * (2.45F - i * 0.08F));
			this.setRotation(getBone("flap" + (i + 8)).orElse(null), 0.0F, 0.0F, wing * (-2.45F + i * 0.08F));
		}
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
