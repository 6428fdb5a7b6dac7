// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types the host and the mods use.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    /**
     * Minecraft keeps this registry key in Registries rather than here.
     */
    public static final ResourceKey<net.minecraft.core.Registry<DamageType>> REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    public static final ResourceKey<DamageType> f_268433_ = key("generic");
    public static final ResourceKey<DamageType> f_268464_ = key("player_attack");
    public static final ResourceKey<DamageType> f_268566_ = key("mob_attack");
    public static final ResourceKey<DamageType> f_268515_ = key("magic");
    public static final ResourceKey<DamageType> f_268530_ = key("indirect_magic");
    public static final ResourceKey<DamageType> f_268724_ = key("out_of_world");
    public static final ResourceKey<DamageType> f_268565_ = key("explosion");
    public static final ResourceKey<DamageType> f_268739_ = key("arrow");
    public static final ResourceKey<DamageType> f_286979_ = key("generic_kill");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name));
    }

    private DamageTypes() {
    }
}
