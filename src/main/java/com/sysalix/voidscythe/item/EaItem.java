/*
 * Ea is built on EaGeoItemBridge. Its client extension returns an EaAnomaliesRenderer as the
 * item's custom renderer. GeckoLib takes its controllers from registerControllers and keeps the
 * animation state in the instance cache made here, so rendering and animation meet through that
 * cache.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.v6.client.EaAnomaliesRenderer;
import com.sysalix.voidscythe.v6.client.EaGeoItemBridge;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Ea, the sword of rupture: a one-per-stack legendary weapon drawn by the anomalies GeckoLib renderer, idling. */
public class EaItem extends EaGeoItemBridge {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * Created once per item object and returned by getAnimatableInstanceCache on every call, so
     * GeckoLib keeps its state in one place.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public EaItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built once when initializeClient runs and reused for every draw instead of being
            // made per frame.
            private final BlockEntityWithoutLevelRenderer renderer = new EaAnomaliesRenderer();

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition of 0 ticks switches to idle with no blend, and setAndContinue keeps the
        // loop playing on every animation update.
        controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
