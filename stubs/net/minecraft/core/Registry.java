// Stand-in for Minecraft's Registry: type marker only, so ResourceKey<Registry<T>> can name registries.
package net.minecraft.core;

public interface Registry<T> {
}
