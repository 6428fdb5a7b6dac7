// Stand-in for Minecraft's LivingEntityRenderer: an entity renderer holding the model it poses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M f_115290_;

    protected LivingEntityRenderer(M model) {
        this.f_115290_ = model;
    }

    /** getModel */
    public M m_7200_() {
        return f_115290_;
    }
}
