// Stand-in for Forge's EntityAttributeCreationEvent: mod-bus event where mods give their living entity types attributes.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    /** Stores the type's attribute set where LivingEntity reads it (a later put for the same type replaces it). */
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        // Forge instead throws if the type already has attributes.
        LivingEntity.TYPE_ATTRIBUTES.put(type, supplier);
    }
}
