// Stand-in for Minecraft's ItemInHandLayer: draws the main- and off-hand stacks at the model's arms.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(RenderLayerParent<T, M> parent, ItemInHandRenderer itemInHandRenderer) {
        super(parent);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The main hand always goes on the right arm; the game swaps hands for a left-handed
        // entity.
        renderArm(entity, entity.m_21205_(), false, poseStack, buffer, packedLight);
        renderArm(entity, entity.m_21206_(), true, poseStack, buffer, packedLight);
    }

    private void renderArm(T entity, ItemStack stack, boolean left, PoseStack poseStack, MultiBufferSource buffer, int light) {
        if (stack.m_41619_()) {
            return;
        }
        poseStack.m_85836_();
        if (m_117386_() instanceof HumanoidModel<?> humanoid) {
            (left ? humanoid.f_102812_ : humanoid.f_102811_).m_104299_(poseStack);
        }
        // From the shoulder pivot down to the hand, 10 pixels along the arm.
        poseStack.m_85837_(0.0D, 0.625D, 0.0D);
        itemInHandRenderer.m_269530_(entity, stack,
                left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, left,
                poseStack, buffer, light);
        poseStack.m_85849_();
    }
}
