/*
 * Registers the expansion's single sound event through a deferred register under "voidscythe";
 * register() attaches it to the mod bus.
 */
package com.sysalix.voidscythe.v6.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The expansion's sound events. */
public final class V6Sounds {
    /**
     * Each supplier here builds a variable-range event named by its own location, and that
     * location repeats the registry name.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "voidscythe");

    /** Played when a domain (Unlimited Void, Malevolent Shrine, Malevolent Void) opens. */
    public static final RegistryObject<SoundEvent> DOMAIN_EXPANSION = SOUNDS.register("domain_expansion",
            () -> SoundEvent.m_262824_(new ResourceLocation("voidscythe", "domain_expansion")));

    /**
     * Call once on the mod bus during construction; until then DOMAIN_EXPANSION has no value.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }

    private V6Sounds() {
    }
}
