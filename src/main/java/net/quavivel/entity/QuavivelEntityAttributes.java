/*
 * Gives attribute maps to four of the mod's entity types on the mod event bus. Each map is built
 * from that type's own createAttributes builder.
 */
package net.quavivel.entity;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.init.ModEntities;

/** Gives quavivel's living entity types their attributes, once, when the game asks for them. */
@Mod.EventBusSubscriber(modid = "quavivel", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class QuavivelEntityAttributes {
    private QuavivelEntityAttributes() {
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.SUSANOO_SKELETON.get(), EntitySusanooSkeleton.EntityCustom.createAttributes().m_22265_());
        event.put(ModEntities.SUSANOO_CLOTHED.get(), EntitySusanooBase.createAttributes().m_22265_());
        event.put(ModEntities.SUSANOO_WINGED.get(), EntitySusanooWinged.EntityCustom.createAttributes().m_22265_());
        event.put(ModEntities.KAGE_BUNSHIN.get(), EntityKageBunshin.EC.createAttributes().m_22265_());
    }
}
