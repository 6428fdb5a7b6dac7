package com.sysalix.voidscythe.v6.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** The plainest living entity, for the types only a renderer names (Pain paths, King of Hell, the giants, the crow). */
public class NydoMob extends Mob {
    /**
     * Adds nothing to Mob; every behaviour is inherited unchanged.
     */
    public NydoMob(EntityType<? extends NydoMob> type, Level level) {
        super(type, level);
    }
}
