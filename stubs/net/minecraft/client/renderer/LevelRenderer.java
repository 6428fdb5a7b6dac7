// Stand-in for Minecraft's LevelRenderer: builds the frame's frustum and posts Forge's render-stage events in the game's order; light from the level.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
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
                renderEntities(poseStack, partialTick);
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, partialTick, camera, frustum));
        }
    }

    /** Living entities with a model renderer get their model posed (no mesh is drawn), then RenderLivingEvent.Post. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderEntities(PoseStack poseStack, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        for (Entity entity : minecraft.f_91073_.allEntities()) {
            if (entity instanceof LivingEntity living
                    && minecraft.m_91290_().m_114382_(living) instanceof LivingEntityRenderer renderer) {
                // The walk animation as the game derives it: swing speed from the distance moved this tick.
                double dx = living.m_20185_() - living.f_19790_;
                double dz = living.m_20189_() - living.f_19792_;
                float swingAmount = (float) Math.min(1.0D, Math.sqrt(dx * dx + dz * dz) * 4.0D);
                float age = living.f_19797_ + partialTick;
                renderer.m_7200_().m_6973_(living, age, swingAmount, age, 0.0F, living.m_146909_());
                MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post(living, renderer, partialTick, poseStack));
            }
        }
    }

    /** getLightColor: packed sky light (high 16 bits) and block light (low 16 bits); the stand-in world has open sky and no light sources, so air gets full sky light and a solid block none */
    public static int m_109541_(Level level, BlockPos pos) {
        int sky = level.m_8055_(pos).m_60795_() ? 15 : 0;
        return sky << 20;
    }
}
