// Stand-in for Minecraft's LivingEntityRenderer: an entity renderer holding the model it poses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;

    protected final java.util.List<net.minecraft.client.renderer.entity.layers.RenderLayer<T, M>> f_115291_ = new java.util.ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.f_115290_ = model;
    }

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(net.minecraft.client.renderer.entity.layers.RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    /** render: body turned and flipped as the game does, the model posed, its body pass, every layer, then the base pass
     *  and RenderLivingEvent.Post */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        float bodyRot = net.minecraft.util.Mth.m_14179_(partialTick, entity.f_20884_, entity.f_20883_);
        // The head yaw is this tick's value with no blend between ticks, unlike the game, which
        // interpolates it as it does the body.
        float headRot = entity.f_20885_;
        float headPitch = net.minecraft.util.Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float age = entity.f_19797_ + partialTick;
        poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180.0F - bodyRot));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_85837_(0.0D, -1.501D, 0.0D);
        // The walk animation as the game derives it: swing speed from the distance moved this tick.
        double dx = entity.m_20185_() - entity.f_19790_;
        double dz = entity.m_20189_() - entity.f_19792_;
        float swingAmount = (float) Math.min(1.0D, Math.sqrt(dx * dx + dz * dz) * 4.0D);
        f_115290_.m_6973_(entity, age, swingAmount, age, headRot - bodyRot, headPitch);
        boolean visible = !entity.m_20145_();
        // translucent is always passed false, so an invisible body is never drawn see-through, and
        // the overlay below is always the blank one with no hurt flash.
        net.minecraft.client.renderer.RenderType type = m_7225_(entity, visible, false, false);
        if (type != null) {
            f_115290_.m_7695_(poseStack, buffers.m_6299_(type), packedLight,
                    net.minecraft.client.renderer.texture.OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (!entity.m_5833_()) {
            for (net.minecraft.client.renderer.entity.layers.RenderLayer<T, M> layer : f_115291_) {
                layer.m_6494_(poseStack, buffers, packedLight, entity, age, swingAmount, partialTick, age,
                        headRot - bodyRot, headPitch);
            }
        }
        poseStack.m_85849_();
        // Forge also posts RenderLivingEvent.Pre before drawing, which can cancel it; this stub
        // posts only Post.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.client.event.RenderLivingEvent.Post<>(entity, this, partialTick, poseStack));
    }

    /** getRenderType: the model's texture cut out, translucent for a see-through body, nothing for a hidden one */
    protected net.minecraft.client.renderer.RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent,
            boolean glowing) {
        net.minecraft.resources.ResourceLocation texture = m_5478_(entity);
        if (translucent) {
            return net.minecraft.client.renderer.RenderType.m_110473_(texture);
        }
        return bodyVisible ? net.minecraft.client.renderer.RenderType.m_110458_(texture) : null;
    }

    /** getModel */
    @Override
    public M m_7200_() {
        return f_115290_;
    }
}
