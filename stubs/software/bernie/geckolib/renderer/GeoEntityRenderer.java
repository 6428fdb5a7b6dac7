// Stand-in for GeckoLib's GeoEntityRenderer: per frame it bakes the entity's geo model, turns it to the body yaw, runs
// the animation controllers and the model's custom pose, walks the bone tree (each bone keeps where it was rendered;
// no cubes are drawn) and runs its render layers.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return m_5478_(animatable);
    }

    /** The tint of the main pass; white unless a renderer colours its entity. */
    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        poseStack.m_85836_();
        Color color = getRenderColor(entity, partialTick, packedLight);
        BakedGeoModel bakedModel = model.getBakedModel(model.getModelResource(entity));
        RenderType renderType = getRenderType(entity, getTextureLocation(entity), bufferSource, partialTick);
        VertexConsumer buffer = bufferSource.m_6299_(renderType);
        float red = color.getRed() / 255F;
        float green = color.getGreen() / 255F;
        float blue = color.getBlue() / 255F;
        float alpha = color.getAlpha() / 255F;
        preRender(poseStack, entity, bakedModel, bufferSource, buffer, false, partialTick, packedLight,
                OverlayTexture.f_118083_, red, green, blue, alpha);
        actuallyRender(poseStack, entity, bakedModel, renderType, bufferSource, buffer, false, partialTick, packedLight,
                OverlayTexture.f_118083_, red, green, blue, alpha);
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, entity, bakedModel, renderType, bufferSource, buffer, partialTick, packedLight,
                    OverlayTexture.f_118083_);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Called before each pass (the main one and every re-render) with the pass's pose. */
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red,
            float green, float blue, float alpha) {
        // The base renderer moves nothing before a pass; renderers override this to offset or scale their model.
    }

    /** The pass itself: body yaw, then (main pass only) animation and custom pose, then the bone tree. */
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
            int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        float limbSwing = 0;
        float limbSwingAmount = 0;
        if (animatable instanceof LivingEntity living) {
            float bodyYaw = Mth.m_14179_(partialTick, living.f_20884_, living.f_20883_);
            // Only the body-yaw turn is applied here; GeckoLib's renderer also tips a dying entity
            // onto its side.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - bodyYaw));
            double dx = living.m_20185_() - living.f_19790_;
            double dz = living.m_20189_() - living.f_19792_;
            // Limb swing comes from the distance moved since the last tick (times 4, capped at 1)
            // and from f_19797_ plus the partial tick, while GeckoLib reads both from the entity's
            // walk animation.
            limbSwingAmount = (float) Math.min(1.0D, Math.sqrt(dx * dx + dz * dz) * 4.0D);
            limbSwing = living.f_19797_ + partialTick;
        }
        if (!isReRender) {
            long instanceId = animatable.m_19879_();
            AnimationState<T> state = new AnimationState<>(animatable, limbSwing, limbSwingAmount, partialTick,
                    limbSwingAmount > 0.015F);
            // GeckoLib's handleAnimations takes no time argument and reads the tick itself; here
            // the time is f_19797_ plus the partial tick.
            model.handleAnimations(animatable, instanceId, state, animatable.f_19797_ + partialTick);
            model.setCustomAnimations(animatable, instanceId, state);
        }
        for (GeoBone bone : bakedModel.topLevelBones()) {
            renderRecursively(poseStack, bone);
        }
        poseStack.m_85849_();
    }

    public void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
            RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay, float red,
            float green, float blue, float alpha) {
        poseStack.m_85836_();
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, red, green,
                blue, alpha);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick, packedLight,
                packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    /** A visible bone moves to its pivot and turns (z, y, x), keeps that matrix, then its children follow unless hidden. */
    protected void renderRecursively(PoseStack poseStack, GeoBone bone) {
        if (bone.isHidden() && bone.isHidingChildren()) {
            return;
        }
        poseStack.m_85836_();
        // Bone position and scale are skipped and the pose is not moved back from the pivot,
        // unlike GeckoLib, which also keeps the matrix only for bones that track matrices.
        poseStack.m_85837_(bone.getPivotX() / 16F, bone.getPivotY() / 16F, bone.getPivotZ() / 16F);
        poseStack.m_252781_(new org.joml.Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        bone.setModelSpaceMatrix(poseStack.m_85850_().m_252922_());
        if (!bone.isHidingChildren()) {
            for (GeoBone child : bone.getChildBones()) {
                renderRecursively(poseStack, child);
            }
        }
        poseStack.m_85849_();
    }
}
