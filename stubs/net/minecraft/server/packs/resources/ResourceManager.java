// Stand-in for Minecraft's ResourceManager: the merged view of the loaded resource packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** listResources: every file under the folder {@code path} of any namespace whose id passes the filter */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
