// Stand-in for FML's ModList: answers which mod ids the ModLoader found.
package net.minecraftforge.fml;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        ModLoader loader = ModLoader.current();
        return loader != null && loader.modIds().contains(modId);
    }
}
