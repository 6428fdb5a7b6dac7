/*
 * Renders any entity type as the model of one item given at construction. The pose is turned by
 * the interpolated yaw minus 90 degrees and by the interpolated pitch, and the item is drawn in
 * the GROUND display context with the entity's light. The base renderer runs afterwards. The
 * texture method returns TextureAtlas.f_118259_ rather than a texture of its own.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/** Draws a thrown projectile as the model of one registered item, turned to its flight direction. */
public class RenderThrownItemModel<T extends Entity> extends EntityRenderer<T> {
    private final ItemRenderer itemRenderer;
    /**
     * Stored as a RegistryObject and resolved with get only while rendering, so building the
     * renderer does not require the item to be resolved yet.
     */
    private final RegistryObject<Item> item;

    public RenderThrownItemModel(EntityRendererProvider.Context context, RegistryObject<Item> item) {
        super(context);
        this.itemRenderer = context.m_174025_();
        this.item = item;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        // The -90 on yaw lines the item's ground pose up with the flight direction, and pitch is
        // applied about a second axis after it.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));
        // A new single-item stack is built on every frame, and the entity's level and its m_19879_
        // value are passed through to the item renderer.
        itemRenderer.m_269128_(new ItemStack(item.get()), ItemDisplayContext.GROUND, light, OverlayTexture.f_118083_,
                poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TextureAtlas.f_118259_;
    }
}
