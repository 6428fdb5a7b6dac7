/*
 * Animates an item with GeckoLib and installs its custom client renderer. Two controllers read
 * shared fields. The idle controller loops "dangai_idle" while no one-shot animation is requested.
 * The procedure controller plays the animation named in animationprocedure once, then resets that
 * field to "empty" so idle can resume. Neither controller plays anything until the static
 * transformType has been set through setTransformType.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.client.renderer.DangaiTensaZangetsuItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DangaiTensaZangetsuItem extends ReawakenWeaponItem implements GeoItem {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * "empty" means no one-shot animation is requested; any other value is the name of the
	 * animation to play once.
	 */
	public String animationprocedure = "empty";
	/**
	 * This is static, so every instance shares the last display context passed to
	 * setTransformType.
	 */
	public static ItemDisplayContext transformType;
	/**
	 * Holds the name seen on the previous evaluation, so the procedure controller can tell when a
	 * new animation has been requested.
	 */
	String prevAnim = "empty";

	public DangaiTensaZangetsuItem() {
		super(Style.DANGAI_TENSA_ZANGETSU);
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		super.initializeClient(consumer);
		// The renderer is created once per extension object and returned on every call.
		consumer.accept(new IClientItemExtensions() {
			private final BlockEntityWithoutLevelRenderer renderer = new DangaiTensaZangetsuItemRenderer();

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return renderer;
			}
		});
	}

	public void setTransformType(ItemDisplayContext transformType) {
		DangaiTensaZangetsuItem.transformType = transformType;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Both controllers use a transition length of 0, so switching animations is instant.
		controllers.add(new AnimationController(this, "procedureController", 0, this::procedurePredicate));
		controllers.add(new AnimationController(this, "idleController", 0, this::idlePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	/**
	 * Idle stops as soon as animationprocedure holds a name, which leaves that animation to the
	 * procedure controller.
	 */
	private PlayState idlePredicate(AnimationState<DangaiTensaZangetsuItem> state) {
		if (transformType != null && "empty".equals(animationprocedure)) {
			state.getController().setAnimation(RawAnimation.begin().thenLoop("dangai_idle"));
			return PlayState.CONTINUE;
		}
		return PlayState.STOP;
	}

	private PlayState procedurePredicate(AnimationState<DangaiTensaZangetsuItem> state) {
		if ("empty".equals(animationprocedure)) {
			prevAnim = "empty";
			return PlayState.STOP;
		}

		// The animation is set again only when the requested name has changed or the controller
		// has finished playing.
		if (transformType != null && (!animationprocedure.equals(prevAnim) || state.getController().getAnimationState() == AnimationController.State.STOPPED)) {
			if (!animationprocedure.equals(prevAnim)) {
				// The reset happens only for a new name, so it starts from its first frame rather
				// than blending from the old one.
				state.getController().forceAnimationReset();
			}
			state.getController().setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
			// Once the controller reports STOPPED, the request is cleared to "empty", so the next
			// evaluation returns STOP and idle takes over.
			if (state.getController().getAnimationState() == AnimationController.State.STOPPED) {
				animationprocedure = "empty";
				state.getController().forceAnimationReset();
			}
		}

		// Recording the current name here stops an unchanged, still-playing animation from being
		// restarted every frame.
		prevAnim = animationprocedure;
		return PlayState.CONTINUE;
	}
}
