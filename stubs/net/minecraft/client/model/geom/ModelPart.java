// Stand-in for Minecraft's ModelPart: a named tree of parts with their rotations (no cubes are drawn).
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    /** x, y, z: the pivot in pixels (1/16 block) */
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    /** xRot, yRot, zRot in radians */
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    /** xScale, yScale, zScale */
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    /** visible */
    public boolean f_104207_ = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = Map.copyOf(children);
    }

    /** getChild */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** loadPose: takes the pivot and rotation of the pose; the scale goes back to 1. */
    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_;
        f_104201_ = pose.f_171406_;
        f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_;
        f_104204_ = pose.f_171409_;
        f_104205_ = pose.f_171410_;
        f_233553_ = 1.0F;
        f_233554_ = 1.0F;
        f_233555_ = 1.0F;
    }

    /** copyFrom: takes the other part's pivot and rotation */
    public void m_104315_(ModelPart other) {
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
    }

    /** translateAndRotate: moves the pose stack to this part's pivot, turns it (z, y, x) and scales it. */
    public void m_104299_(com.mojang.blaze3d.vertex.PoseStack poseStack) {
        poseStack.m_85837_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new org.joml.Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            poseStack.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    /** render: a visible part moves to its pose and renders its children there (no cubes are drawn). */
    public void m_104306_(com.mojang.blaze3d.vertex.PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer consumer,
            int light, int overlay, float red, float green, float blue, float alpha) {
        if (!f_104207_) {
            return;
        }
        poseStack.m_85836_();
        m_104299_(poseStack);
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }
}
