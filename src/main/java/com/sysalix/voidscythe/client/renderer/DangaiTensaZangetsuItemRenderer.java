/*
 * GeckoLib item renderer for Dangai Tensa Zangetsu. DefaultedItemGeoModel finds the model and its
 * assets from the voidscythe:dangai_tensa_zangetsu location, and each draw passes through
 * m_108829_, which gives the item the display context before the base render runs.
 */
package com.sysalix.voidscythe.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sysalix.voidscythe.item.DangaiTensaZangetsuItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/** Draws Dangai Tensa Zangetsu with its GeckoLib model, telling the item where it is shown first. */
public class DangaiTensaZangetsuItemRenderer extends GeoItemRenderer<DangaiTensaZangetsuItem> {
    public DangaiTensaZangetsuItemRenderer() {
        super(new DefaultedItemGeoModel<>(new ResourceLocation("voidscythe", "dangai_tensa_zangetsu")));
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
        // The pattern check skips any stack holding another item, so those stacks get only the
        // base render.
        if (stack.m_41720_() instanceof DangaiTensaZangetsuItem item) {
            item.setTransformType(context);
        }
        // The context is set before this call, so the item sees the current view for the whole
        // draw.
        super.m_108829_(stack, context, poseStack, buffers, packedLight, packedOverlay);
    }
}
