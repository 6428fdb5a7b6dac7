// Stand-in for Minecraft's Camera: position and rotation taken from the camera entity each frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();
    private Vec3 position = Vec3.f_82478_;
    private boolean initialized;
    private float xRot;
    private float yRot;

    /** setup: eye position interpolated by partialTick, the entity's view rotation */
    public void m_90575_(Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.initialized = true;
        double x = entity.f_19790_ + (entity.m_20185_() - entity.f_19790_) * partialTick;
        double y = entity.f_19791_ + (entity.m_20186_() - entity.f_19791_) * partialTick + entity.m_20192_();
        double z = entity.f_19792_ + (entity.m_20189_() - entity.f_19792_) * partialTick;
        m_90581_(new Vec3(x, y, z));
        m_90572_(entity.m_146908_(), entity.m_146909_());
    }

    /** setRotation: the same quaternion Minecraft builds (yaw about -Y, then pitch about X) */
    protected void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }

    /** setPosition */
    protected void m_90581_(Vec3 position) {
        this.position = position;
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }

    /** isInitialized */
    public boolean m_90593_() {
        return initialized;
    }

    /** getXRot */
    public float m_90589_() {
        return xRot;
    }

    /** getYRot */
    public float m_90590_() {
        return yRot;
    }
}
