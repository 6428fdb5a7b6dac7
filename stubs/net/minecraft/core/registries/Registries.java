// Stand-in for Minecraft's Registries: keys of the game registries the mods name.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.resources.ResourceKey;

public final class Registries {
    public static final ResourceKey<Registry<DamageType>> f_268580_ = DamageTypes.REGISTRY;
    public static final ResourceKey<Registry<net.minecraft.world.item.CreativeModeTab>> f_279569_ =
            ResourceKey.m_135788_(new net.minecraft.resources.ResourceLocation("creative_mode_tab"));

    private Registries() {
    }
}
