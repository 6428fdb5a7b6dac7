// Stand-in for Minecraft's TagKey: a named tag; here it also holds its members (vanilla loads them from data packs).
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceLocation location;
    private final Set<Object> members;

    public TagKey(ResourceLocation location, Set<Object> members) {
        this.location = location;
        this.members = Set.copyOf(members);
    }

    /** Whether the value (a block, or a damage type key) is in this tag. */
    public boolean contains(Object value) {
        return members.contains(value);
    }

    @Override
    public String toString() {
        // Vanilla also prints the registry, as TagKey[registry / id].
        return "TagKey[" + location + "]";
    }
}
