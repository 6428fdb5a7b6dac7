/*
 * Renders the missile entity with one fixed texture. The pose is moved to the entity's mid-height,
 * turned by the interpolated yaw and by the interpolated pitch plus 90 degrees, and a box from
 * PlaceholderShapes is drawn there. The base renderer's own pass runs afterwards.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** Draws the Asura path's missile as a long body pointing along its flight (yaw and pitch). */
public class RenderAsuraCanonMissile extends EntityRenderer<Entity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/asura_canon_missile.png");

    public RenderAsuraCanonMissile(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.2F;
    }

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, entity.m_20206_() / 2.0D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_())));
        // The +90 tips the box, which PlaceholderShapes builds upward along y, onto the direction
        // of travel.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_()) + 90.0F));
        float half = entity.m_20205_() / 2.0F;
        // Three times as long as wide, centred on the entity.
        poseStack.m_85837_(0.0D, -1.5D * entity.m_20205_(), 0.0D);
        // Because box stands on its origin, the earlier shift of -1.5 widths centres it. For
        // example, a width of 0.5 gives a box 1.5 long that spans -0.75 to +0.75.
        PlaceholderShapes.box(poseStack, buffers.m_6299_(RenderType.m_110446_(TEXTURE)), half, 3.0F * entity.m_20205_(), half,
                0xFFFFFFFF, light);
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return TEXTURE;
    }
}
