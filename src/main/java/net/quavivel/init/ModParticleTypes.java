/*
 * Declares the mod's particle types on a deferred register under the quavivel namespace. Each
 * field is a handle whose value exists only after REGISTRY has been fired on the mod bus, so no
 * code may call get() on one while the class is still loading. Every type comes from the single
 * factory simple, which creates a plain particle type that carries no extra data.
 */
package net.quavivel.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Quavivel particle types. REGISTRY is registered on the mod bus by V6Bootstrap (not by Quavivel). Add one line per type. */
public final class ModParticleTypes {
    /**
     * This field must stay declared above the particle fields, because static fields initialise
     * top to bottom and simple() would otherwise meet a null REGISTRY.
     */
    public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "quavivel");

    public static final RegistryObject<SimpleParticleType> NYCOMBAT_IMPACT = simple("nycombat_impact");
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_GUARD = simple("nycombat_guard");
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_PARRY = simple("nycombat_parry");
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_SLASH_BASIC = simple("nycombat_slash_basic");
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_SLASH_HEAVY = simple("nycombat_slash_heavy");
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_SLASH_LEE = simple("nycombat_slash_lee");
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_NARUTO_STRIKE = simple("nycombat_naruto_strike");
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_UCHIHA_SPARK = simple("nycombat_uchiha_spark");
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_MATATABI_AURA = simple("nycombat_matatabi_aura");
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_MATATABI_CLAW = simple("nycombat_matatabi_claw");
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_MATATABI_FLAME = simple("nycombat_matatabi_flame");

    public static final RegistryObject<SimpleParticleType> SUSANOO_AURA = simple("susanoo_aura");

    private static RegistryObject<SimpleParticleType> simple(String name) {
        // The supplier runs only when the registry event fires, not when the field is set. The
        // false argument keeps these particles under the client's normal particle limit.
        return REGISTRY.register(name, () -> new SimpleParticleType(false));
    }

    private ModParticleTypes() {
    }
}
