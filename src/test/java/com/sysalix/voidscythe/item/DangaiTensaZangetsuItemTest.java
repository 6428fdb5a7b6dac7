/*
 * Drives the item's custom renderer one frame at a time, each frame a game tick followed by a
 * first-person render, and reads the GeckoLib controllers from the animation manager for the
 * stack's id. Setting the item's animationprocedure field starts a one-shot clip on
 * procedureController and stops idleController. After the clip the field is back to "empty" and
 * the idle loop runs again. The controller map is fetched once and read after each frame, so the
 * assertions see the controllers' live states.
 */
package com.sysalix.voidscythe.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sysalix.voidscythe.client.renderer.DangaiTensaZangetsuItemRenderer;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.Map;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;

/** The item's own renderer, installed by initializeClient, drives its GeckoLib controllers frame by frame. */
class DangaiTensaZangetsuItemTest {
    private final Main game = HostBoot.game();

    @Test
    void rendererPlaysTheProcedureClipOnceThenIdles() {
        DangaiTensaZangetsuItem item = ModItems.DANGAI_TENSA_ZANGETSU.get();
        // The renderer is looked up through the item's client extensions, so this checks that
        // initializeClient installed the item's own renderer class.
        BlockEntityWithoutLevelRenderer renderer = IClientItemExtensions.of(item).getCustomRenderer();
        assertInstanceOf(DangaiTensaZangetsuItemRenderer.class, renderer);
        ItemStack stack = new ItemStack(item);
        Map<String, AnimationController<DangaiTensaZangetsuItem>> controllers =
                item.getAnimatableInstanceCache().<DangaiTensaZangetsuItem>getManagerForId(GeoItem.getId(stack)).getAnimationControllers();
        // The tick comes before each render; the render uses the first-person right hand, a fresh
        // pose, a null buffer source and light 0xF000F0.
        Runnable frame = () -> {
            game.tick();
            renderer.m_108829_(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(), null, 0xF000F0, 0);
        };

        frame.run();
        // The render records its display context in the item's static transformType.
        assertEquals(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, DangaiTensaZangetsuItem.transformType);
        assertEquals(RawAnimation.begin().thenLoop("dangai_idle"), controllers.get("idleController").getCurrentRawAnimation());
        assertEquals(AnimationController.State.RUNNING, controllers.get("idleController").getAnimationState());

        // animationprocedure lives on the item, not on the stack, so the test sets it directly to
        // start the clip.
        item.animationprocedure = "getsuga_tensho";
        frame.run();
        assertEquals(RawAnimation.begin().thenPlay("getsuga_tensho"), controllers.get("procedureController").getCurrentRawAnimation());
        assertEquals(AnimationController.State.RUNNING, controllers.get("procedureController").getAnimationState());
        assertEquals(AnimationController.State.STOPPED, controllers.get("idleController").getAnimationState());
        // Eight more frames must be enough for the clip to finish and for the field to go back to
        // "empty".
        for (int i = 0; i < 8; i++) {
            frame.run();
        }
        assertEquals("empty", item.animationprocedure);
        assertEquals(AnimationController.State.STOPPED, controllers.get("procedureController").getAnimationState());
        assertEquals(AnimationController.State.RUNNING, controllers.get("idleController").getAnimationState());
    }
}
