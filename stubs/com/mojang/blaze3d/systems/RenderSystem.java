// Stand-in for Mojang's RenderSystem: GL state calls do nothing; the model-view stack keeps real matrices.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Every GL call here has an empty body, whereas Minecraft's RenderSystem sets OpenGL state; only
 * the model-view stack holds real data.
 */
public final class RenderSystem {
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static void applyModelViewMatrix() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void depthMask(boolean write) {
    }

    public static void enableDepthTest() {
    }

    private RenderSystem() {
    }

    public static void disableDepthTest() {
    }

    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> shader) {
    }

    public static void enableColorLogicOp() {
    }

    public static void disableColorLogicOp() {
    }

    public static void logicOp(GlStateManager.LogicOp op) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
