// Stand-in for Minecraft's PreparableReloadListener: one step of a resource reload; the stand-in reloads synchronously on the calling thread.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
