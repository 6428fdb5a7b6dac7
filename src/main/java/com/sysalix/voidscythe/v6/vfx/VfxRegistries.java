/*
 * Declares the four particle types under the voidscythe namespace through one deferred register.
 * The types are created only after register hands that register to the mod event bus.
 */
package com.sysalix.voidscythe.v6.vfx;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The expansion's particle types: the two-tone technique particles and the void shadow. */
public final class VfxRegistries {
    /**
     * The static fields below add their entries here when the class initialises. The types are
     * built when Forge runs registration.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "voidscythe");

    public static final RegistryObject<SimpleParticleType> BLUE_WHITE = particle("blue_white");
    public static final RegistryObject<SimpleParticleType> RED_BLACK = particle("red_black");
    public static final RegistryObject<SimpleParticleType> BLACK = particle("black");
    public static final RegistryObject<SimpleParticleType> VOID_SHADOW = particle("void_shadow");

    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }

    private static RegistryObject<SimpleParticleType> particle(String name) {
        // Each name becomes the id voidscythe:<name>. The supplier is held until registration
        // time, so the returned RegistryObject cannot be read before then.
        return PARTICLES.register(name, () -> new SimpleParticleType(false));
    }

    private VfxRegistries() {
    }
}
