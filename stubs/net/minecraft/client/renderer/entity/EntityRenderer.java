// Stand-in for Minecraft's EntityRenderer: the renderer one entity type is drawn with; the base pass draws the name
// tag's background plate for entities whose name shows.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.joml.Matrix4f;

public abstract class EntityRenderer<T extends Entity> {
    private static final ResourceLocation NAME_PLATE = new ResourceLocation("minecraft", "textures/misc/name_plate.png");
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    protected EntityRenderer() {
        this.f_114476_ = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().m_91290_();
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** render: the base pass draws the name tag when the name shows */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
        if (m_6512_(entity)) {
            m_7649_(entity, entity.m_5446_(), poseStack, buffers, packedLight);
        }
    }

    /** shouldShowName: the stand-in has no custom names, so only other visible players show theirs */
    protected boolean m_6512_(T entity) {
        return entity instanceof Player && !entity.m_20145_() && Minecraft.m_91087_() != null
                && entity != Minecraft.m_91087_().m_91288_();
    }

    /** renderNameTag: a plate half a block above the entity, facing the camera, as wide as the name */
    protected void m_7649_(T entity, Component name, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, entity.m_20206_() + 0.5F, 0.0D);
        poseStack.m_252781_(f_114476_.m_253208_());
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
        // Width comes from the character count at 6 units each, not from font metrics as in
        // Minecraft. For example, 5 characters give half 15 and a plate 32 wide. Only the plate is
        // drawn, with no text.
        float half = name.getString().length() * 3.0F;
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        VertexConsumer plate = buffers.m_6299_(RenderType.m_110473_(NAME_PLATE));
        float[][] corners = {{-half - 1, -1}, {-half - 1, 8}, {half + 1, 8}, {half + 1, -1}};
        for (float[] c : corners) {
            plate.m_252986_(pose, c[0], c[1], 0.0F).m_6122_(0, 0, 0, 64).m_7421_(0.0F, 0.0F).m_86008_(0)
                    .m_85969_(packedLight).m_5752_();
        }
        poseStack.m_85849_();
    }

    /** getBlockLightLevel: the stand-in world has no light sources; a burning entity lights itself */
    protected int m_6086_(T entity, net.minecraft.core.BlockPos pos) {
        return entity.m_6060_() ? 15 : 0;
    }

    /** getPackedLightCoords: block light from the renderer, sky light from the level */
    public final int m_114505_(T entity, float partialTick) {
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274446_(entity.m_20182_());
        int sky = (net.minecraft.client.renderer.LevelRenderer.m_109541_(entity.m_9236_(), pos) >> 20) & 15;
        return m_6086_(entity, pos) << 4 | sky << 20;
    }
}
