package com.sysalix.voidscythe.v6.registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Attributes of the expansion's own living types (quavivel gives its shared types, such as the shadow clone, theirs).
 * A Ten Shadows summon's health and attack are then set per variant when it is summoned.
 */
public final class V6EntitySetup {
    /**
     * Each entry gives one entity type its attribute set; a type this code registers without an
     * entry here gets none.
     */
    public static void attributes(EntityAttributeCreationEvent event) {
        // These are starting values only; the summon's own health and attack are replaced per
        // variant when it is summoned.
        event.put(V6Entities.TEN_SHADOWS_SUMMON.get(), AttributeSupplier.m_22244_()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22265_());
        // Every type in PLAIN_MOBS gets the same two-value set.
        for (RegistryObject<? extends EntityType<? extends net.minecraft.world.entity.Mob>> type : V6Entities.PLAIN_MOBS) {
            event.put(type.get(), AttributeSupplier.m_22244_()
                    .m_22268_(Attributes.f_22276_, 20.0)
                    .m_22268_(Attributes.f_22281_, 2.0)
                    .m_22265_());
        }
    }

    private V6EntitySetup() {
    }
}
