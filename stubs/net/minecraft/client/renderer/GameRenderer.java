// Stand-in for Minecraft's GameRenderer: sets up the main camera from the camera entity and renders the level frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** getProjectionMatrix: a 70 degree perspective at 16:9 */
    public Matrix4f m_253088_(double fov) {
        // Aspect and far plane are fixed; the game takes them from the window and the render
        // distance.
        return new Matrix4f().perspective((float) Math.toRadians(fov), 16.0F / 9.0F, 0.05F, 1024.0F);
    }

    /** render: the level when asked and a level is loaded (GUI drawing is not part of the stand-in) */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        if (renderLevel && minecraft.f_91073_ != null) {
            m_109089_(partialTick, nanoTime, new PoseStack());
        }
    }

    /** renderLevel: camera from the camera entity, the view rotation on the pose stack, then the level renderer */
    public void m_109089_(float partialTick, long finishNanos, PoseStack poseStack) {
        Entity cameraEntity = minecraft.m_91288_();
        if (minecraft.f_91073_ == null || cameraEntity == null) {
            return;
        }
        mainCamera.m_90575_(cameraEntity, false, false, partialTick);
        // The view rotation: pitch about X, then yaw plus 180 degrees about Y, as the game applies it.
        poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(mainCamera.m_90589_())));
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(mainCamera.m_90590_() + 180.0F)));
        // The fov is 70 here, not the player's fov setting.
        minecraft.f_91060_.m_109599_(poseStack, partialTick, finishNanos, mainCamera, this, m_253088_(70.0D));
    }

    private static ShaderInstance positionColorShader;

    /** getPositionColorShader: the core position_color shader (no GL program behind it) */
    public static ShaderInstance m_172811_() {
        if (positionColorShader == null) {
            positionColorShader = new ShaderInstance("minecraft:position_color");
        }
        return positionColorShader;
    }
}
