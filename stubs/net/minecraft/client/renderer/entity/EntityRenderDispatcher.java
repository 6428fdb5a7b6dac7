// Stand-in for Minecraft's EntityRenderDispatcher: the renderer registered for each entity type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    private final Map<String, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> playerRenderers = new HashMap<>();
    private org.joml.Quaternionf cameraOrientation = new org.joml.Quaternionf();

    /** The player renderer of a skin model ("default" or "slim"), as the game builds them. */
    public void registerSkin(String skin, EntityRenderer<? extends net.minecraft.world.entity.player.Player> renderer) {
        playerRenderers.put(skin, renderer);
    }

    /** getSkinMap */
    public Map<String, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> m_114394_() {
        return playerRenderers;
    }

    /** prepare: the frame's camera, whose orientation billboards face */
    public void m_114408_(net.minecraft.world.level.Level level, net.minecraft.client.Camera camera, Entity crosshairTarget) {
        // Only the camera orientation is kept here; Minecraft's prepare also stores the level, the
        // camera and the crosshair target.
        this.cameraOrientation = camera.m_253121_();
    }

    /** cameraOrientation */
    public org.joml.Quaternionf m_253208_() {
        return cameraOrientation;
    }

    /** render: the entity's renderer at its offset from the camera, with the light at its position */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.m_85849_();
    }

    /** How a renderer joins, as the renderer-registration event does in the game. */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRenderer<T> renderer) {
        renderers.put(type, renderer);
    }

    /** getRenderer: null when the type has none */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }
}
