/*
 * Renders a magatama entity as a glowing box at full light, sized from the entity's scale and
 * coloured with its getColor value. The box is spun about the axis the other renderers here use
 * for yaw.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntitySusanooClothed;

/** Draws a Yasaka magatama as a full-bright bead in its Susanoo's flame colour, sized by its scale and spinning. */
public class RenderYasakaMagatama extends EntityRenderer<EntitySusanooClothed.EntityMagatama> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/yasaka_magatama.png");

    public RenderYasakaMagatama(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(EntitySusanooClothed.EntityMagatama entity, float yaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        // The half extent is a quarter of the scale and the height is twice that, so scale 2 gives
        // a box 1 by 1 by 1.
        float half = 0.25F * entity.getEntityScale();
        poseStack.m_85836_();
        // Turns 20 degrees per tick, one full turn every 18 ticks, with partialTicks smoothing the
        // motion between ticks.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTicks) * 20.0F));
        PlaceholderShapes.box(poseStack, buffers.m_6299_(EyeGlow.glowType(TEXTURE)), half, 2.0F * half, half,
                0xFF000000 | entity.getColor() & 0xFFFFFF, 15728880);
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(EntitySusanooClothed.EntityMagatama entity) {
        return TEXTURE;
    }
}
