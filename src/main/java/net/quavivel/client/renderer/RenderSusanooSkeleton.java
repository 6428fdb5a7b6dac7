/*
 * Draws the susanoo skeleton entity. The constructor builds a ModelSusanooSkeleton and a
 * RenderSusanooCage, yet m_7392_ hands each draw straight to that RenderSusanooCage. Two inner
 * layers, MainTintLayer and then FlameLayer, are passed to m_115326_. Both tint the model with the
 * entity's flame color through the shared colorAndAlpha helper, whose alpha fades in over the
 * first 60 ticks. FlameLayer turns the model's setRenderFlame flag on for its own pass and off
 * again afterwards, and MainTintLayer forces it off, so the flag the model sees depends on which
 * layer is drawing.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSusanooSkeleton;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.entity.EntitySusanooSkeleton;

public class RenderSusanooSkeleton extends LivingEntityRenderer<EntitySusanooSkeleton.EntityCustom, ModelSusanooSkeleton<EntitySusanooSkeleton.EntityCustom>> {

    private static final ResourceLocation MAIN_TEXTURE = new ResourceLocation("quavivel", "textures/susanooskeleton.png");
    private static final ResourceLocation FLAME_TEXTURE = new ResourceLocation("quavivel", "textures/gas256.png");
    /**
     * Built once per renderer from the same context, and it receives every m_7392_ call.
     */
    private final RenderSusanooCage geckoPhaseRenderer;

    public RenderSusanooSkeleton(EntityRendererProvider.Context context) {
        super(context, new ModelSusanooSkeleton<>(context.m_174023_(ModelSusanooSkeleton.LAYER_LOCATION)), 1.5F);
        this.geckoPhaseRenderer = new RenderSusanooCage(context);
        this.m_115326_(new MainTintLayer<>(this));
        this.m_115326_(new FlameLayer<>(this));
    }

    @Override
    public void m_7392_(EntitySusanooSkeleton.EntityCustom entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // super is not called here, so the whole draw for this renderer is whatever
        // RenderSusanooCage does with these same arguments.
        this.geckoPhaseRenderer.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Forwards the flag to setSkeletonVisibility on the model held in f_115290_.
     */
    public void setModelVisibilities(boolean isPhaseTwo) {
        this.f_115290_.setSkeletonVisibility(isPhaseTwo);
    }

    @Nullable
    @Override
    protected RenderType m_7225_(EntitySusanooSkeleton.EntityCustom entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return null;
    }

    @Override
    protected boolean m_6512_(EntitySusanooSkeleton.EntityCustom entity) {
        return false;
    }

    @Override
    protected int m_6086_(EntitySusanooSkeleton.EntityCustom entity, BlockPos pos) {
        // Returns 15 for every entity and position, so the block position is ignored.
        return 15;
    }

    @Override
    public ResourceLocation m_5478_(EntitySusanooSkeleton.EntityCustom entity) {
        return MAIN_TEXTURE;
    }

    /**
     * Splits the packed flame color into 0 to 1 channels and ramps alpha with age. For example,
     * 0xFF8000 gives about 1.0, 0.502 and 0.0, and an age of 30 ticks gives an alpha of 0.6 * 0.5
     * = 0.3, which holds at 0.6 from tick 60 on.
     */
    private static float[] colorAndAlpha(EntitySusanooBase entity, float ageInTicks) {
        int color = entity.getFlameColor();
        return new float[]{
            ((color >> 16) & 0xFF) / 255.0F,
            ((color >> 8) & 0xFF) / 255.0F,
            (color & 0xFF) / 255.0F,
            0.6F * Math.min(ageInTicks / 60.0F, 1.0F)
        };
    }

    private static class MainTintLayer<T extends EntitySusanooBase> extends RenderLayer<T, ModelSusanooSkeleton<T>> {
        MainTintLayer(RenderLayerParent<T, ModelSusanooSkeleton<T>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            float[] rgba = colorAndAlpha(entity, ageInTicks);
            ModelSusanooSkeleton<T> model = this.m_117386_();
            // Clears the flag explicitly, so this pass does not depend on FlameLayer having reset
            // it.
            model.setRenderFlame(false);
            VertexConsumer main = buffer.m_6299_(RenderType.m_110473_(MAIN_TEXTURE));
            model.m_7695_(poseStack, main, 15728880, OverlayTexture.f_118083_, rgba[0], rgba[1], rgba[2], rgba[3]);
        }
    }

    private static class FlameLayer<T extends EntitySusanooBase> extends RenderLayer<T, ModelSusanooSkeleton<T>> {
        FlameLayer(RenderLayerParent<T, ModelSusanooSkeleton<T>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            float[] rgba = colorAndAlpha(entity, ageInTicks);
            ModelSusanooSkeleton<T> model = this.m_117386_();
            // The scroll offset grows with age, for example 1.0 at 100 ticks, and the fade-in
            // alpha is passed along as well.
            ScrollingVertexConsumer flame = new ScrollingVertexConsumer(
                    buffer.m_6299_(RenderType.m_110473_(FLAME_TEXTURE)),
                    ageInTicks * 0.01F, rgba[3]);
            model.setRenderFlame(true);
            // The push and the 0.99 scale are undone by the matching pop below, so later layers do
            // not inherit the shrink.
            poseStack.m_85836_();
            poseStack.m_85841_(0.99F, 0.99F, 0.99F);
            model.m_7695_(poseStack, flame, 15728880, OverlayTexture.f_118083_, rgba[0], rgba[1], rgba[2], rgba[3]);
            poseStack.m_85849_();
            // Resets the flag after drawing, so the next pass starts with the flame parts off.
            model.setRenderFlame(false);
        }
    }

}
