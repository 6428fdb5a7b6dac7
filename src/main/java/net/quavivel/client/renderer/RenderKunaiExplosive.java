/*
 * Draws an explosive kunai entity by rendering its item stack as a ground item, turned to match
 * the entity's interpolated yaw and pitch, and then runs the base entity render.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityKunaiExplosive;

public class RenderKunaiExplosive extends EntityRenderer<EntityKunaiExplosive> {
    private final ItemRenderer itemRenderer;

    public RenderKunaiExplosive(EntityRendererProvider.Context context) {
        super(context);
        // Keeps the context's item renderer so each frame can draw the entity's item stack.
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(EntityKunaiExplosive entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // Yaw is interpolated from the previous tick to the current one and offset by -90 degrees;
        // with previous 10, current 20 and partialTicks 0.5, the angle is 15 - 90 = -75.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(
                Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0f));
        // The second rotation applies the pitch, interpolated the same way.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(
                Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));

        ItemStack stack = entity.getRenderItem();
        // The entity id is passed as the seed, so the item is drawn the same way each frame.
        itemRenderer.m_269128_(stack, ItemDisplayContext.GROUND,
                packedLight, OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        // Popped before the base render, so the rotations do not carry into it.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityKunaiExplosive entity) {
        // Points at the block atlas, the atlas that item models are drawn from.
        return TextureAtlas.f_118259_;
    }
}
