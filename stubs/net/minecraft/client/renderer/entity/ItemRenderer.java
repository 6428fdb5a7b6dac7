// Stand-in for Minecraft's ItemRenderer: no item models exist, so a stack is drawn as one flat full-block sprite quad
// on the block atlas at the given pose.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class ItemRenderer {
    /** renderStatic: an empty stack draws nothing; GROUND items are drawn at half size, as the ground transform does */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
            MultiBufferSource buffers, Level level, int seed) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        float half = context == ItemDisplayContext.GROUND ? 0.25F : 0.5F;
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110452_(TextureAtlas.f_118259_));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // The level and seed are ignored here; Minecraft uses them to choose the item model.
        float[][] corners = {{-half, -half, 0, 1}, {half, -half, 1, 1}, {half, half, 1, 0}, {-half, half, 0, 0}};
        for (float[] c : corners) {
            consumer.m_252986_(pose, c[0], c[1], 0.0F).m_6122_(255, 255, 255, 255).m_7421_(c[2], c[3])
                    .m_86008_(overlay).m_85969_(light).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        }
    }
}
