package com.sysalix.voidscythe.v6.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The plainest non-living entity, for the types only a renderer names; it has no data of its own to sync or save. */
public class NydoEntity extends Entity {
    public NydoEntity(EntityType<? extends NydoEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Nothing is defined, saved or loaded, so a reloaded one has only the inherited state.
     */
    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
