/*
 * One renderer serves both kunai and shuriken entities of the same class and tells them apart by
 * entity type. Shurikens are turned toward the camera, kunai are oriented by their interpolated
 * yaw and pitch, and both then draw the entity's item stack as a ground item and finish with the
 * base entity render.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.init.ModEntities;

public class RenderKunaiShuriken extends EntityRenderer<EntityKunaiShuriken> {
    private final ItemRenderer itemRenderer;

    public RenderKunaiShuriken(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    /** Matches the dedicated shuriken projectile (ModEntities.SHURIKEN_PROJECTILE). */
    private boolean isShuriken(EntityKunaiShuriken entity) {
        // The null check makes this return false while the registry holder is unset; otherwise the
        // entity's type is compared with the registered shuriken type.
        return ModEntities.SHURIKEN_PROJECTILE != null
                && entity.m_6095_() == ModEntities.SHURIKEN_PROJECTILE.get();
    }

    @Override
    public void m_7392_(EntityKunaiShuriken entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.m_85836_();

        if (isShuriken(entity)) {
            // Shurikens are drawn facing the camera, turned around to show their front.
            pose.m_252781_(this.f_114476_.m_253208_());
            pose.m_252781_(Axis.f_252436_.m_252977_(180f));

        } else {
            // Kunai are oriented along their interpolated yaw and pitch.
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0f));
            pose.m_252781_(Axis.f_252403_.m_252977_(
                    Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));
        }
        // Both branches draw the same stack with the GROUND display context, and the entity id is
        // passed as the seed.
        itemRenderer.m_269128_(entity.getRenderItem(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());


        // Popped before the base render, so neither orientation carries into it.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityKunaiShuriken entity) {
        // Points at the block atlas, the atlas that item models are drawn from.
        return TextureAtlas.f_118259_;
    }
}
