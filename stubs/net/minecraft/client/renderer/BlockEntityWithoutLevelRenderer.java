// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: the custom item renderer an item's client extensions hand out.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * This class is abstract here, unlike the game's concrete one, which draws vanilla blocks.
 */
public abstract class BlockEntityWithoutLevelRenderer {
    /** renderByItem */
    public abstract void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, int packedOverlay);
}
