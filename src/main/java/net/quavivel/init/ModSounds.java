/*
 * Declares the mod's sound events on a deferred register under the quavivel namespace. Each event
 * is named after its field in lower case, and its registry id and its sound location are the same
 * quavivel:<name>. The handles resolve only after REGISTRY has been registered.
 */
package net.quavivel.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Quavivel sound events, registered by Quavivel. Add one line per sound. */
public final class ModSounds {
    /**
     * This field is declared first so that the static initialisers below find it non-null.
     */
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "quavivel");

    public static final RegistryObject<SoundEvent> SUSANOO_GUARD_IMPACT = sound("susanoo_guard_impact");
    public static final RegistryObject<SoundEvent> BONECRACK = sound("bonecrack");
    public static final RegistryObject<SoundEvent> FLAMETHROW = sound("flamethrow");
    public static final RegistryObject<SoundEvent> GROUNDSHOCK = sound("groundshock");
    public static final RegistryObject<SoundEvent> MATATABI_ROAR2 = sound("matatabi_roar2");
    public static final RegistryObject<SoundEvent> SKILL_PURCHASE = sound("skill_purchase");
    public static final RegistryObject<SoundEvent> SWOOSH = sound("swoosh");
    public static final RegistryObject<SoundEvent> THROWPUNCH = sound("throwpunch");
    // Looked up by name ("quavivel:intonraiha", "quavivel:electricity") through ForgeRegistries.SOUND_EVENTS.
    public static final RegistryObject<SoundEvent> INTONRAIHA = sound("intonraiha");
    public static final RegistryObject<SoundEvent> ELECTRICITY = sound("electricity");

    private static RegistryObject<SoundEvent> sound(String name) {
        // The name given here becomes both the registry key and the sound location, so renaming it
        // changes which sound is looked up.
        return REGISTRY.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("quavivel", name)));
    }

    private ModSounds() {
    }
}
