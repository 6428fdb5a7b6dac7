/*
 * Draws a full-screen color grade on top of the 2D GUI layer. The public render method checks the
 * profile and strength, may first invert the framebuffer, then draws a gray layer, a colored tint
 * and a darkened border, in that order. Each layer is a translucent fill built by argb, so later
 * layers sit over earlier ones. The inversion changes global render state and puts it back to
 * defaults in a finally block, so the fills that follow draw normally.
 */
package net.quavivel.vfx.cameracolor;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Screen-space color grade. Normal colors are optional tint, desaturation, vignette, and pulse;
 * negative colors use an INVERT logic op over the current framebuffer contents.
 */
public final class CameraColorVfx {
    /** Composes one color profile over the active 2D UI scale. */
    public static void render(GuiGraphics graphics, int guiWidth, int guiHeight, CameraColorProfile profile,
            float strength, double animationTime) {
        if (graphics == null || profile == null || profile.isIdentity()) return;
        float clampedStrength = Mth.m_14036_(strength, 0.0f, 1.0f);
        if (clampedStrength <= 0.001f) return;
        // Inversion ignores strength apart from this 0.025 cutoff, so a negative profile either
        // flips the whole screen or leaves it alone. The tint and vignette then draw on top of the
        // inverted image.
        if (profile.mode() == CameraColorProfile.Mode.NEGATIVE && clampedStrength >= 0.025f) {
            renderNegative(graphics, guiWidth, guiHeight);
        }
        // The sine moves the factor between 0 and 1, so the added pulse swings from 0 up to
        // profile.pulse(), which the profile caps at 0.25. The 0.13 rate gives one cycle about
        // every 48 units of animationTime.
        float pulse = profile.pulse() <= 0.0f ? 0.0f
                : (0.5f + 0.5f * (float) Math.sin(animationTime * 0.13D)) * profile.pulse();
        // Worked example: tintStrength 0.3, pulse at its 0.1 peak and strength 1 give alpha 0.4,
        // which argb turns into the byte 102.
        float tintAlpha = clampedStrength * Mth.m_14036_(profile.tintStrength() + pulse, 0.0f, 1.0f);
        if (profile.desaturation() > 0.001f) {
            // Desaturation is imitated by a flat mid-gray wash. Its alpha tops out at 0.16, which
            // is byte 41 when both strength and desaturation are 1.
            float grayAlpha = clampedStrength * profile.desaturation() * 0.16f;
            graphics.m_280509_(0, 0, guiWidth, guiHeight, argb(grayAlpha, 146, 146, 146));
        }
        if (tintAlpha > 0.001f) {
            graphics.m_280509_(0, 0, guiWidth, guiHeight, argb(tintAlpha,
                    Math.round(profile.red() * 255.0f),
                    Math.round(profile.green() * 255.0f),
                    Math.round(profile.blue() * 255.0f)));
        }
        renderVignette(graphics, guiWidth, guiHeight, clampedStrength * profile.vignette());
    }

    private static void renderNegative(GuiGraphics graphics, int guiWidth, int guiHeight) {
        // This call on graphics runs before any state change, so GUI drawing already queued is
        // done first.
        graphics.m_280262_();
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        // With blending off, the logic op alone sets each pixel. INVERT writes NOT of the
        // destination and ignores the white vertex color.
        RenderSystem.disableBlend();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableColorLogicOp();
        RenderSystem.logicOp(GlStateManager.LogicOp.INVERT);
        try {
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            builder.m_252986_(pose, 0.0f, guiHeight, 0.0f).m_6122_(255, 255, 255, 255).m_5752_();
            builder.m_252986_(pose, guiWidth, guiHeight, 0.0f).m_6122_(255, 255, 255, 255).m_5752_();
            builder.m_252986_(pose, guiWidth, 0.0f, 0.0f).m_6122_(255, 255, 255, 255).m_5752_();
            builder.m_252986_(pose, 0.0f, 0.0f, 0.0f).m_6122_(255, 255, 255, 255).m_5752_();
            BufferUploader.m_231202_(builder.m_231175_());
        } finally {
            // Puts back COPY, depth and the default blend function whatever happens, so later GUI
            // fills blend as usual.
            RenderSystem.logicOp(GlStateManager.LogicOp.COPY);
            RenderSystem.disableColorLogicOp();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    private static void renderVignette(GuiGraphics graphics, int guiWidth, int guiHeight, float alpha) {
        if (alpha <= 0.001f) return;
        // With guiWidth 480 and alpha 1, the border depth is round(480 * 0.095) = 46. Small
        // screens get at least 16.
        int horizontal = Math.max(16, Math.round(guiWidth * (0.055f + alpha * 0.04f)));
        int vertical = Math.max(12, Math.round(guiHeight * (0.075f + alpha * 0.05f)));
        int bands = 8;
        for (int band = 0; band < bands; band++) {
            // Band opacity falls from 0.075 × alpha at the outer edge to 0.0295 × alpha at band 7.
            // The bands overlap, so the outermost pixels collect the most darkness.
            float bandAlpha = alpha * (0.075f - band * 0.0065f);
            // For the 46-pixel example, bands step inward by integer division: band 7 starts at x
            // = 322 / 8 = 40, and each band is 46 / 8 = 5 pixels thick.
            int x = band * horizontal / bands;
            int y = band * vertical / bands;
            int verticalThickness = Math.max(1, vertical / bands);
            int horizontalThickness = Math.max(1, horizontal / bands);
            int edge = argb(bandAlpha, 0, 0, 0);
            graphics.m_280509_(x, y, guiWidth - x, y + verticalThickness, edge);
            graphics.m_280509_(x, guiHeight - y - verticalThickness, guiWidth - x, guiHeight - y, edge);
            graphics.m_280509_(x, y, x + horizontalThickness, guiHeight - y, edge);
            graphics.m_280509_(guiWidth - x - horizontalThickness, y, guiWidth - x, guiHeight - y, edge);
        }
    }

    private static int argb(float alpha, int red, int green, int blue) {
        // Alpha is rounded and clamped to a byte. For example, alpha 0.5 with pure red gives
        // 0x80FF0000.
        int a = Mth.m_14045_(Math.round(alpha * 255.0f), 0, 255);
        return (a << 24) | (Mth.m_14045_(red, 0, 255) << 16)
                | (Mth.m_14045_(green, 0, 255) << 8) | Mth.m_14045_(blue, 0, 255);
    }

    private CameraColorVfx() {}
}
