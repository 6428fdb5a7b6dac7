// Stand-in for Minecraft's DimensionDataStorage: one level's saved data by name, kept in memory (no world on disk to load from).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    /** computeIfAbsent: the loaded data of that name, or a new one from {@code create}. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        // load unused; the game reads saved files.
        return (T) cache.computeIfAbsent(name, key -> create.get());
    }
}
