/*
 * Deferred register for the legacy entity type: the gate weapon projectile, created through the
 * GateWeaponProjectileEntity constructor reference.
 */
package com.sysalix.voidscythe.registry;

import com.sysalix.voidscythe.world.entity.GateWeaponProjectileEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The legacy voidscythe entity types. */
public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "voidscythe");

    /**
     * MISC category with a hitbox of 0.5 by 0.5 blocks. The id passed to the builder's build call
     * matches the registry path.
     */
    public static final RegistryObject<EntityType<GateWeaponProjectileEntity>> GATE_WEAPON_PROJECTILE = ENTITIES.register(
            "gate_weapon_projectile", () -> EntityType.Builder.<GateWeaponProjectileEntity>m_20704_(GateWeaponProjectileEntity::new,
                    MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("gate_weapon_projectile"));

    private ModEntities() {
    }
}
