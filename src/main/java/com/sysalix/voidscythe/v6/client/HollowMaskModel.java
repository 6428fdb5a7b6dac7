package com.sysalix.voidscythe.v6.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Placeholder hollow mask geometry: one plate over the face per mask type, children of "Head" named
 * "<type>_mask" as HollowMaskLayer looks them up.
 */
public class HollowMaskModel<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("voidscythe", "hollow_mask"), "main");
    private static final String[] TYPES = {"dark", "fire", "ice", "mind", "poison", "power", "speed", "wind"};

    public final ModelPart Head;

    public HollowMaskModel(ModelPart root) {
        // Only Head is kept; the masks are reached as its children.
        this.Head = root.m_171324_("Head");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Head itself has no cubes; it is only the pivot the masks hang from.
        PartDefinition head = mesh.m_171576_().m_171599_("Head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Each mask is a plate slightly larger than the 8x8 face, just in front of it; its texture row is its index.
        for (int i = 0; i < TYPES.length; i++) {
            // A 9x9x1 box takes a 20x10 texture area, so rows of 10 pixels fit one mask each: 8
            // masks use 80 of the 128 rows and 20 of the 32 columns.
            head.m_171599_(TYPES[i] + "_mask", CubeListBuilder.m_171558_().m_171514_(0, i * 10)
                    .m_171481_(-4.5F, -8.5F, -5.0F, 9.0F, 9.0F, 1.0F), PartPose.f_171404_);
        }
        return LayerDefinition.m_171565_(mesh, 32, 128);
    }

    /** The mask follows the head's turn; HollowMaskLayer also moves it by the player model's head part. */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Degrees to radians; the plates turn with Head.
        Head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        Head.f_104203_ = headPitch * ((float) Math.PI / 180F);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green,
            float blue, float alpha) {
        // Rendering Head draws all its children, every mask plate with it.
        Head.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
    }
}
