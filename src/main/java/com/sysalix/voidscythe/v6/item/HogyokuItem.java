/*
 * An item that, when used on the server, passes the holding ServerPlayer to
 * HollowficationSystem.beginAwakening and removes one from the stack only if that call returns
 * true. Its client extension supplies a single HogyokuRenderer, and GeckoLib plays one looping
 * "idle" animation through one controller and a per-item instance cache.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.v6.client.HogyokuRenderer;
import com.sysalix.voidscythe.v6.system.HollowficationSystem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** The Hogyoku: using it starts the Hollowfication awakening and is used up by it. Drawn by its GeckoLib renderer. */
public class HogyokuItem extends Item implements GeoItem {
    /**
     * Shared by every controller that registerControllers builds; thenLoop repeats the "idle" clip
     * with no end.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * Created once from this item and returned unchanged by getAnimatableInstanceCache, so every
     * render of this item uses the same cache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public HogyokuItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side returns before any awakening check and leaves the stack alone; only the
        // server decides whether the Hogyoku is spent.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        // A player that is not a ServerPlayer, or an awakening that beginAwakening refuses, fails
        // with the stack untouched, so the item is consumed only when an awakening actually began.
        if (!(player instanceof ServerPlayer serverPlayer) || !HollowficationSystem.beginAwakening(serverPlayer)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // When m_7500_ holds for the player the stack keeps its count; otherwise exactly one is
        // removed.
        if (!player.m_7500_()) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built once per extension object and handed back on every getCustomRenderer call,
            // rather than a new renderer each time.
            private final BlockEntityWithoutLevelRenderer renderer = new HogyokuRenderer();

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 and a handler that always sets IDLE and continues mean the item
        // never leaves its idle loop.
        controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
