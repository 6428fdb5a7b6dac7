// Stand-in for Minecraft's CreativeModeTabs: keys of the vanilla creative tabs the mods fill, plus every mod-registered tab.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public final class CreativeModeTabs {
    /** COMBAT */
    public static final ResourceKey<CreativeModeTab> f_256797_ = ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("combat"));

    /** The tabs whose contents are built, in display order: the vanilla ones, then the registered mod tabs. */
    public static List<ResourceKey<CreativeModeTab>> tabKeys() {
        // Only the combat tab is listed; Minecraft has more vanilla tabs.
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>(List.of(f_256797_));
        for (IForgeRegistry<?> registry : ForgeRegistries.ALL) {
            if (registry.getRegistryKey().equals(Registries.f_279569_)) {
                for (Object tab : registry.getValues()) {
                    @SuppressWarnings("unchecked")
                    ResourceLocation id = ((IForgeRegistry<Object>) registry).getKey(tab);
                    keys.add(ResourceKey.m_135785_(Registries.f_279569_, id));
                }
            }
        }
        return keys;
    }

    private CreativeModeTabs() {
    }
}
