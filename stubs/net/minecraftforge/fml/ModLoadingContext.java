// Stand-in for FML's ModLoadingContext: the mod being loaded on this thread, and config registration.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /** Outside mod loading Forge's active namespace is Minecraft's own. */
    private static final ModLoadingContext DEFAULT = new ModLoadingContext("minecraft", null);
    private static final ThreadLocal<ModLoadingContext> ACTIVE = ThreadLocal.withInitial(() -> DEFAULT);
    private static final List<ModConfig> CONFIGS = Collections.synchronizedList(new ArrayList<>());

    private final String modId;
    private final Object extension;

    ModLoadingContext(String modId, Object extension) {
        this.modId = modId;
        this.extension = extension;
    }

    public static ModLoadingContext get() {
        return ACTIVE.get();
    }

    /** Sets the context for the current thread and returns the previous one. */
    static ModLoadingContext setActive(ModLoadingContext context) {
        ModLoadingContext previous = ACTIVE.get();
        ACTIVE.set(context == null ? DEFAULT : context);
        return previous;
    }

    public String getActiveNamespace() {
        return modId;
    }

    @SuppressWarnings("unchecked")
    public <T> T extension() {
        return (T) extension;
    }

    /**
     * The config is only recorded here and is never read from or written to a file, as Forge does.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        CONFIGS.add(new ModConfig(type, spec, modId, fileName));
    }

    /** Every config registered so far, in registration order. */
    public static List<ModConfig> registeredConfigs() {
        synchronized (CONFIGS) {
            return List.copyOf(CONFIGS);
        }
    }
}
