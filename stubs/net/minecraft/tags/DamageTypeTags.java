// Stand-in for Minecraft's DamageTypeTags: the damage type tags the mods test, with vanilla's members.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class DamageTypeTags {
    /** bypasses_invulnerability: damage that even creative players and invulnerable entities take. */
    public static final TagKey<DamageType> f_268738_ = new TagKey<>(new ResourceLocation("bypasses_invulnerability"), Set.of(DamageTypes.f_268724_, DamageTypes.f_286979_));

    private DamageTypeTags() {
    }
}
