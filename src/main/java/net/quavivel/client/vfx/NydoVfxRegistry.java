package net.quavivel.client.vfx;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.quavivel.Quavivel;

/**
 * The loaded NYDO VFX definitions. Effect files live at assets/&lt;namespace&gt;/nydo_vfx/&lt;path&gt;.json and
 * are addressed as namespace:path. Files under nydo_vfx/presets/ are shared building blocks and are
 * counted as presets. A file that fails to read or validate is rejected, counted and logged; it
 * never stops the reload.
 */
public final class NydoVfxRegistry {
    static final String FOLDER = "nydo_vfx";
    private static final String EXTENSION = ".json";

    /**
     * Volatile so every thread sees a newly applied Loaded. It starts empty, so lookups return
     * null and counts are 0 before the first reload.
     */
    private static volatile Loaded loaded = new Loaded(Map.of(), 0, 0);

    public static NydoVfxDefinition get(ResourceLocation id) {
        // Map.copyOf maps throw on get(null), hence the explicit null check. An unknown id also
        // yields null.
        return id == null ? null : loaded.definitions.get(id);
    }

    public static int size() {
        return loaded.definitions.size();
    }

    public static int presetSize() {
        return loaded.presets;
    }

    public static int rejectedResources() {
        return loaded.rejected;
    }

    private record Loaded(Map<ResourceLocation, NydoVfxDefinition> definitions, int presets, int rejected) {
    }

    /** The client reload listener; NydoVfxClientEvents.ModBus registers it. */
    static final class Loader extends SimplePreparableReloadListener<Loaded> {
        @Override
        protected Loaded m_5944_(ResourceManager manager, ProfilerFiller profiler) {
            Map<ResourceLocation, NydoVfxDefinition> definitions = new HashMap<>();
            int presets = 0;
            int rejected = 0;
            for (Map.Entry<ResourceLocation, Resource> file
                    : manager.m_214159_(FOLDER, location -> location.m_135815_().endsWith(EXTENSION)).entrySet()) {
                String path = file.getKey().m_135815_();
                // Strips "nydo_vfx/" and ".json": file nydo_vfx/presets/fire.json in namespace ns
                // becomes ns:presets/fire.
                ResourceLocation id = new ResourceLocation(file.getKey().m_135827_(),
                        path.substring(FOLDER.length() + 1, path.length() - EXTENSION.length()));
                try (Reader reader = file.getValue().m_215508_()) {
                    JsonElement json = JsonParser.parseReader(reader);
                    definitions.put(id, NydoVfxDefinition.parse(id, json));
                    // Counted only after parsing succeeds, so rejected presets are not counted.
                    // Presets are also definitions and are included in size().
                    if (id.m_135815_().startsWith("presets/")) presets++;
                } catch (Exception e) {
                    // Definition errors are JsonParseExceptions with a JSON path, but malformed
                    // numbers and I/O also land here; any of them rejects only this file.
                    rejected++;
                    Quavivel.LOGGER.warn("Rejected NYDO VFX {}: {}", id, e.getMessage());
                }
            }
            // The published map is immutable; the preparing step never touches the live state.
            return new Loaded(Map.copyOf(definitions), presets, rejected);
        }

        @Override
        protected void m_5787_(Loaded prepared, ResourceManager manager, ProfilerFiller profiler) {
            // One write swaps definitions and both counts together, so readers never mix two
            // reloads.
            loaded = prepared;
            // Running effects hold the definitions they started with; they are dropped so none
            // keeps playing a definition that was replaced.
            NydoVfxEngine.get().clear();
        }
    }

    private NydoVfxRegistry() {
    }
}
