package net.quavivel.client.cinematic;

import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.Quavivel;

/**
 * Advances the cinematic clock each client tick (a scene ends when its level goes away) and loads
 * the scene files, assets/&lt;namespace&gt;/nydo_cinematics/&lt;path&gt;.json, addressed as namespace:path.
 */
public final class NydoCinematicClientEvents {
    private static final String FOLDER = "nydo_cinematics";
    private static volatile Map<ResourceLocation, NydoCinematicDefinition> definitions = Map.of();

    /** A loaded scene, or null. */
    public static NydoCinematicDefinition definition(ResourceLocation id) {
        return definitions.get(id);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        NydoCinematicDirector director = NydoCinematicDirector.get();
        if (Minecraft.m_91087_().f_91073_ == null) {
            director.stop();
        } else {
            director.tick();
        }
    }

    public static final class ModBus {
        public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener(new Loader());
        }

        private ModBus() {
        }
    }

    private static final class Loader extends SimplePreparableReloadListener<Map<ResourceLocation, NydoCinematicDefinition>> {
        @Override
        protected Map<ResourceLocation, NydoCinematicDefinition> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
            Map<ResourceLocation, NydoCinematicDefinition> loaded = new HashMap<>();
            for (Map.Entry<ResourceLocation, Resource> file
                    : manager.m_214159_(FOLDER, location -> location.m_135815_().endsWith(".json")).entrySet()) {
                String path = file.getKey().m_135815_();
                ResourceLocation id = new ResourceLocation(file.getKey().m_135827_(),
                        path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
                try (Reader reader = file.getValue().m_215508_()) {
                    loaded.put(id, NydoCinematicDefinition.parse(id, JsonParser.parseReader(reader)));
                } catch (Exception e) {
                    Quavivel.LOGGER.warn("Rejected NYDO cinematic {}: {}", id, e.getMessage());
                }
            }
            return Map.copyOf(loaded);
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, NydoCinematicDefinition> prepared, ResourceManager manager,
                               ProfilerFiller profiler) {
            definitions = prepared;
            NydoCinematicDirector.get().stop();
        }
    }

    private NydoCinematicClientEvents() {
    }
}
