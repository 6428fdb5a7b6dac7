// Stand-in for Minecraft's LevelRenderer: builds the frame's frustum and posts Forge's render-stage events in the game's order; light from the level.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class LevelRenderer {
    /** renderLevel: no geometry is drawn here; each stage event lets mods draw into the stand-in buffers */
    public void m_109599_(PoseStack poseStack, float partialTick, long finishNanos, Camera camera, GameRenderer gameRenderer,
            Matrix4f projection) {
        Vec3 cam = camera.m_90583_();
        Frustum frustum = new Frustum(poseStack.m_85850_().m_252922_(), projection);
        frustum.m_113002_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                renderEntities(poseStack, partialTick, camera);
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, partialTick, camera, frustum));
        }
    }

    /** The entity pass: every entity with a renderer (the camera entity only in a third-person view) is drawn at its
     *  offset from the camera into the frame's buffers, which are then finished. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderEntities(PoseStack poseStack, float partialTick, Camera camera) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91290_().m_114408_(minecraft.f_91073_, camera, null);
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        Vec3 cam = camera.m_90583_();
        boolean firstPerson = minecraft.f_91066_.m_92176_().m_90612_();
        for (Entity entity : minecraft.f_91073_.allEntities()) {
            EntityRenderer renderer = minecraft.m_91290_().m_114382_(entity);
            // There is no frustum check here; the game skips entities its renderer's shouldRender
            // rejects.
            if (renderer == null || (firstPerson && entity == minecraft.m_91288_())) {
                continue;
            }
            double x = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()) - cam.f_82479_;
            double y = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) - cam.f_82480_;
            double z = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()) - cam.f_82481_;
            float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
            minecraft.m_91290_().m_114384_(entity, x, y, z, yaw, partialTick, poseStack, buffers,
                    renderer.m_114505_(entity, partialTick));
        }
        buffers.m_109911_();
    }

    /** getLightColor: packed sky light (high 16 bits) and block light (low 16 bits); the stand-in world has open sky and no light sources, so air gets full sky light and a solid block none */
    public static int m_109541_(Level level, BlockPos pos) {
        int sky = level.m_8055_(pos).m_60795_() ? 15 : 0;
        return sky << 20;
    }
}
