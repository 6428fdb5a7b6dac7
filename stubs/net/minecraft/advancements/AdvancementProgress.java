// Stand-in for Minecraft's AdvancementProgress: the criteria a player has earned for one advancement (done once one is earned).
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> earned = new LinkedHashSet<>();

    /**
     * Any one criterion counts here; Minecraft needs every requirement.
     */
    public boolean m_8193_() {
        return !earned.isEmpty();
    }

    public boolean m_8196_(String criterion) {
        return earned.add(criterion);
    }
}
