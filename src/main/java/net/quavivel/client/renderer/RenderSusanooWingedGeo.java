/*
 * Draws the winged susanoo through GeckoLib's GeoEntityRenderer, tinted by the entity's flame
 * color with an alpha that rises to MAX_ALPHA over the first 60 ticks. While the entity is off the
 * ground and its horizontal motion points within 90 degrees of its head yaw, m_7392_ lifts, shifts
 * and tilts the whole model by an amount taken from horizontal speed. ArtificialGlowLayer then
 * redraws the baked model slightly enlarged with an additive render type, and its opacity and size
 * grow with getSusanooImpactGlow.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelSusanooWingedGeo;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.procedure.ProcedureUtils;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class RenderSusanooWingedGeo extends GeoEntityRenderer<EntitySusanooWinged.EntityCustom> {

    private static final float MAX_ALPHA = 182.0F;
    private static final float GLOW_BASE_ALPHA = 0.31F;
    private static final float GLOW_IMPACT_ALPHA = 0.38F;
    private static final float GLOW_BASE_SCALE = 1.055F;
    private static final float GLOW_IMPACT_SCALE = 0.045F;

    public RenderSusanooWingedGeo(EntityRendererProvider.Context context) {
        super(context, new ModelSusanooWingedGeo());
        // Sets f_114477_ to 4.0 before the glow layer is added.
        this.f_114477_ = 4.0F;
        addRenderLayer(new ArtificialGlowLayer(this));
    }

    @Override
    public void m_7392_(EntitySusanooWinged.EntityCustom entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        // Both the offsets and the tilt scale with the same amount, which runs from 0 to 1. At an
        // amount of 0.5 the rotation argument is -36, and at full amount it is -72.
        if (!entity.m_20096_() && isMovingTowardsLookDirection(entity)) {
            float amount = getFlyingBodyRotationAmount(entity);
            float lift = (1.0F - Mth.m_14089_(amount * 1.5708F)) * entity.m_20206_() * 0.34F;
            float forward = Mth.m_14031_(amount * 1.5708F) * entity.m_20206_() * 0.34F;
            poseStack.m_85837_(0, lift, forward);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(amount * -72.0F));
        }

        // The incoming packedLight is replaced by a constant for every draw, and the pop below
        // undoes the flight transform pushed above.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, 15728880);
        poseStack.m_85849_();
    }

    @Override
    public Color getRenderColor(EntitySusanooWinged.EntityCustom entity, float partialTick, int packedLight) {
        int color = entity.getFlameColor();
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        // Alpha uses f_19797_ plus partialTick over 60, capped at 1, then clamped to 0..182. For
        // example, tick 30 gives (int)(182 * 0.5) = 91.
        int alpha = Mth.m_14045_(
                (int) (MAX_ALPHA * Math.min((entity.f_19797_ + partialTick) / 60.0F, 1.0F)),
                0, (int) MAX_ALPHA);
        return Color.ofRGBA(red, green, blue, alpha);
    }

    @Override
    public RenderType getRenderType(EntitySusanooWinged.EntityCustom entity, ResourceLocation texture,
            MultiBufferSource bufferSource, float partialTick) {
        // The same render type is chosen for every entity, and only the texture varies.
        return RenderType.m_234338_(texture);
    }

    @Override
    public boolean m_6512_(EntitySusanooWinged.EntityCustom entity) {
        return false;
    }

    private float getFlyingBodyRotationAmount(EntitySusanooWinged.EntityCustom entity) {
        // Scales m_165924_ of the horizontal motion by 1.2 and clamps the result, so 0.5 gives 0.6
        // and anything from about 0.834 up gives 1.
        return Mth.m_14036_((float) (entity.getMotionXZ().m_165924_() * 1.2), 0.0F, 1.0F);
    }

    private boolean isMovingTowardsLookDirection(EntitySusanooWinged.EntityCustom entity) {
        Vec3 motion = entity.getMotionXZ();
        // A near-zero motion vector has no meaningful heading, so it counts as not moving toward
        // the look direction.
        if (motion.m_165925_() <= 1.0e-6) {
            return false;
        }

        float motionYaw = ProcedureUtils.getYawFromVec(motion.f_82479_, motion.f_82481_);
        // The yaw difference passes through m_14177_ before the absolute value, and anything under
        // 90 counts as moving toward where the head faces.
        float diff = Math.abs(Mth.m_14177_(motionYaw - entity.getHeadYaw()));
        return diff < 90.0F;
    }

    private static float[] rgb(EntitySusanooWinged.EntityCustom entity) {
        int color = entity.getFlameColor();
        return new float[]{
                ((color >> 16) & 0xFF) / 255.0F,
                ((color >> 8) & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F
        };
    }

    private static class ArtificialGlowLayer extends GeoRenderLayer<EntitySusanooWinged.EntityCustom> {
        ArtificialGlowLayer(RenderSusanooWingedGeo renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, EntitySusanooWinged.EntityCustom entity, BakedGeoModel bakedModel,
                RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                int packedLight, int packedOverlay) {
            float impact = entity.getSusanooImpactGlow(partialTick);
            // With impact 0 the alpha is 0.31 and the scale 1.055, and with impact 1 they are 0.69
            // and 1.1.
            float alpha = GLOW_BASE_ALPHA + impact * GLOW_IMPACT_ALPHA;
            float scale = GLOW_BASE_SCALE + impact * GLOW_IMPACT_SCALE;
            float[] rgb = rgb(entity);

            // Uses an additive type on the entity's own texture, and its buffer is fetched from
            // bufferSource rather than the buffer passed in.
            RenderType glowType = NarutoRenderTypes.additiveEntity(getTextureResource(entity));
            VertexConsumer glowBuffer = bufferSource.m_6299_(glowType);

            poseStack.m_85836_();
            // The scale is pushed and popped around reRender, so the enlarged glow shell does not
            // affect anything drawn after it.
            poseStack.m_85841_(scale, scale, scale);
            getRenderer().reRender(bakedModel, poseStack, bufferSource, entity, glowType, glowBuffer,
                    partialTick, 15728880, OverlayTexture.f_118083_, rgb[0], rgb[1], rgb[2], alpha);
            poseStack.m_85849_();
        }
    }

}
