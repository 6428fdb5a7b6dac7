// Stand-in for Forge's ForgeRegistry: insertion-ordered map of ids to values with a reverse lookup.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<net.minecraft.core.Registry<V>> key;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<net.minecraft.core.Registry<V>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<net.minecraft.core.Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(ResourceLocation id, V value) {
        if (values.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.m_135782_());
        }
        values.put(id, value);
        keys.put(value, id);
    }

    @Override
    public V getValue(ResourceLocation id) {
        // Unknown ids give null; Forge's defaulted registries, such as items, give their default
        // entry.
        return values.get(id);
    }

    @Override
    public ResourceLocation getKey(V value) {
        // Unregistered values give null, not a defaulted registry's default key.
        return keys.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return values.containsKey(id);
    }

    @Override
    public Collection<V> getValues() {
        return values.values();
    }

    @Override
    public Iterator<V> iterator() {
        return values.values().iterator();
    }
}
