/*
 * Draws a textured hollow mask over the player's head when HollowficationSystem reports the player
 * active. The mask index from HollowficationSystem picks both the texture file and the matching
 * child part of HollowMaskModel's Head. That part is drawn in the space of the player model's
 * f_102808_ part at a slightly smaller scale.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.V6Bootstrap;
import com.sysalix.voidscythe.v6.system.HollowficationSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the player's active hollow mask on the head.
 */
public final class HollowMaskLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** Mask names, indexed by the mask value stored for the player. */
    private static final String[] TYPES = {"dark", "fire", "ice", "mind", "poison", "power", "speed", "wind"};

    /**
     * Built once per layer from the baked model set, so every render reuses the same parts.
     */
    private final HollowMaskModel<AbstractClientPlayer> maskModel;

    public HollowMaskLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderPlayer,
                           EntityModelSet entityModelSet) {
        super(renderPlayer);
        this.maskModel = new HollowMaskModel<>(entityModelSet.m_171103_(HollowMaskModel.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn, AbstractClientPlayer entityIn, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!HollowficationSystem.isActive(entityIn) || entityIn.m_20145_()) {
            return;
        }

        int type = HollowficationSystem.getMask(entityIn);
        // Indexes outside 0 to 7 draw nothing instead of failing the array lookup.
        if (type < 0 || type >= TYPES.length) {
            return;
        }

        String name = TYPES[type];
        // Index 1, for example, gives fire, the texture mask_fire.png and the child part
        // fire_mask, so each name in TYPES needs both a texture file and a matching child part.
        ResourceLocation texture = new ResourceLocation(V6Bootstrap.MOD_ID, "textures/entity/hollow_masks/mask_" + name + ".png");

        // Paired with m_85849_ at the end, so the head transform and scaling below stay local to
        // this mask.
        matrixStackIn.m_85836_();

        this.m_117386_().f_102808_.m_104299_(matrixStackIn);
        // Scales all three axes by 15/16 = 0.9375.
        matrixStackIn.m_85841_(15f / 16f, 15f / 16f, 15f / 16f);

        VertexConsumer vertex = bufferIn.m_6299_(RenderType.m_110458_(texture));
        ModelPart mask = maskModel.Head.m_171324_(name + "_mask");
        mask.m_104306_(matrixStackIn, vertex, packedLightIn, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);

        matrixStackIn.m_85849_();
    }
}
