package com.sysalix.voidscythe.v6.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;

/**
 * The expansion's global loot modifier serializers (Forge's "global_loot_modifier_serializers" registry). The
 * expansion adds no loot yet, so the register holds no entries; it is still attached so entries added here register.
 */
public final class V6LootModifiers {
    /**
     * The registry is named by its key rather than through ForgeRegistries. That is why the
     * element type is Object.
     */
    private static final DeferredRegister<Object> SERIALIZERS = DeferredRegister.create(
            ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers")), "voidscythe");

    /**
     * This must still be attached to the mod bus even while the register is empty.
     */
    public static void register(IEventBus modBus) {
        SERIALIZERS.register(modBus);
    }

    private V6LootModifiers() {
    }
}
