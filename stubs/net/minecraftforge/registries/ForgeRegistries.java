// Stand-in for Forge's ForgeRegistries: the game registries the mods register into and look up.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<net.minecraft.world.level.block.Block> BLOCKS = create("block");
    public static final IForgeRegistry<Item> ITEMS = create("item");
    public static final IForgeRegistry<net.minecraft.world.inventory.MenuType<?>> MENU_TYPES = create("menu");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = create("sound_event");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = create("mob_effect");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = create("particle_type");
    /** Vanilla's creative tab registry (Registries.f_279569_), which Forge fires RegisterEvent for like its own. */
    static final IForgeRegistry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TABS = create("creative_mode_tab");

    /** Every registry, in the order the host fires their RegisterEvents. */
    public static final List<IForgeRegistry<?>> ALL = List.of(SOUND_EVENTS, MOB_EFFECTS, PARTICLE_TYPES, BLOCKS, ITEMS, MENU_TYPES, ENTITY_TYPES,
            CREATIVE_MODE_TABS);

    private static <V> IForgeRegistry<V> create(String name) {
        return new ForgeRegistry<V>(ResourceKey.m_135788_(new ResourceLocation(name)));
    }

    private ForgeRegistries() {
    }
}
