// Stand-in for Minecraft's DamageSources: factory of the damage sources a level hands out.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /** A damage source of the given type, caused by causing through direct. */
    public DamageSource m_268998_(net.minecraft.resources.ResourceKey<DamageType> type, Entity direct, Entity causing) {
        return new DamageSource(type, direct, causing);
    }

    public DamageSource m_269264_() {
        return new DamageSource(DamageTypes.f_268433_);
    }

    public DamageSource m_269075_(Player player) {
        return new DamageSource(DamageTypes.f_268464_, player);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(DamageTypes.f_268566_, mob);
    }

    public DamageSource m_269425_() {
        return new DamageSource(DamageTypes.f_268515_);
    }

    public DamageSource m_287172_() {
        return new DamageSource(DamageTypes.f_286979_);
    }

    public DamageSource m_269104_(Entity direct, Entity causing) {
        return new DamageSource(DamageTypes.f_268530_, direct, causing);
    }
}
