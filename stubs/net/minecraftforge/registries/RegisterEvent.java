// Stand-in for Forge's RegisterEvent: fired once per registry on every mod bus.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends net.minecraft.core.Registry<?>> getRegistryKey() {
        return registry.getRegistryKey();
    }

    public ForgeRegistry<?> getForgeRegistry() {
        // Always non-null here; Forge gives null for vanilla-only registries.
        return registry;
    }
}
