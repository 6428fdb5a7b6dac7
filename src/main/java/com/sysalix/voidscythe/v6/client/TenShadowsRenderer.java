/*
 * Draws every shikigami variant with one shared model, a box body with a head box set against its
 * front, and picks the texture from the variant's enum name. The render call scales the whole pose
 * by the entity's height before it hands off to LivingEntityRenderer, which sets up and draws the
 * model. The model turns the head to the look angles and bobs the body with the walk.
 */
package com.sysalix.voidscythe.v6.client;

import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * The Ten Shadows shikigami: one placeholder body-and-head model for every variant, scaled to the summon's height,
 * with a texture per variant.
 */
public class TenShadowsRenderer extends LivingEntityRenderer<TenShadowsSummonEntity, TenShadowsRenderer.ShikigamiModel> {
    public TenShadowsRenderer(EntityRendererProvider.Context context) {
        // The part tree comes straight from createBodyLayer here rather than from a registered
        // layer location; 0.6 is the shadow radius.
        super(context, new ShikigamiModel(ShikigamiModel.createBodyLayer().m_171564_()), 0.6F);
    }

    @Override
    public ResourceLocation m_5478_(TenShadowsSummonEntity entity) {
        // Example: MAX_ELEPHANT maps to textures/entity/ten_shadows/max_elephant.png; Locale.ROOT
        // keeps the lowercasing the same whatever the default locale is.
        return new ResourceLocation("voidscythe",
                "textures/entity/ten_shadows/" + entity.variant().name().toLowerCase(Locale.ROOT) + ".png");
    }

    /** The model is one block tall; the whole pass is scaled about the feet to the summon's height. */
    @Override
    public void m_7392_(TenShadowsSummonEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        // The height doubles as the scale factor, e.g. a summon 2.5 tall draws the model 2.5 times
        // larger, about the pose origin at its position.
        float scale = entity.m_20206_();
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        // Popped only after super, so the scale covers all of the base renderer's drawing and does
        // not carry over to what is drawn next.
        poseStack.m_85849_();
    }

    public static final class ShikigamiModel extends EntityModel<TenShadowsSummonEntity> {
        private final ModelPart body;
        private final ModelPart head;

        ShikigamiModel(ModelPart root) {
            // head is looked up under body, not under root, so it moves with the body's bob and is
            // drawn as part of body.
            this.body = root.m_171324_("body");
            this.head = body.m_171324_("head");
        }

        static LayerDefinition createBodyLayer() {
            MeshDefinition mesh = new MeshDefinition();
            // In model pixels the body spans x from -6 to 6, y from 8 to 24 and z from -8 to 8;
            // the head pivots at (0, 10, -8) on the body's front face, and its box runs from z -8
            // to 0, out in front of that pivot.
            PartDefinition body = mesh.m_171576_().m_171599_("body",
                    CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-6.0F, 8.0F, -8.0F, 12.0F, 16.0F, 16.0F),
                    PartPose.f_171404_);
            body.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 8.0F),
                    PartPose.m_171419_(0.0F, 10.0F, -8.0F));
            // The texture is 64 by 64, with the body UVs starting at (0, 0) and the head UVs at
            // (0, 32).
            return LayerDefinition.m_171565_(mesh, 64, 64);
        }

        /** The head follows the look; the body bobs with the walk. */
        @Override
        public void m_6973_(TenShadowsSummonEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                float netHeadYaw, float headPitch) {
            head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
            head.f_104203_ = headPitch * ((float) Math.PI / 180F);
            // The offset is sin(limbSwing * 0.6) times limbSwingAmount, so it is 0 while the
            // summon stands still and grows with its walk.
            body.f_104201_ = (float) Math.sin(limbSwing * 0.6F) * limbSwingAmount;
        }

        @Override
        public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green,
                float blue, float alpha) {
            // Only body is rendered; head is drawn through it as its child.
            body.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        }
    }
}
