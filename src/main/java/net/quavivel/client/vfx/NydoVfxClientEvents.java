package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.Quavivel;

/**
 * Drives the client VFX engine: one simulation step per client tick, drawing at the level render
 * stages, and the hand pose of every rendered humanoid. ModBus holds the mod-bus hooks (reload
 * listener and shaders); the v6 client setup registers both halves.
 */
public final class NydoVfxClientEvents {
    /**
     * Filled by the registerShaders callbacks; a shader reload replaces each entry.
     */
    private static final Map<NydoVfxDefinition.ShaderMode, ShaderInstance> SHADERS =
            new EnumMap<>(NydoVfxDefinition.ShaderMode.class);

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both the START and END phases; taking only END gives exactly one
        // simulation step per tick.
        if (event.phase == TickEvent.Phase.END) NydoVfxEngine.get().tick();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        NydoVfxEngine.get().render(event);
    }

    /** The holder's model is posed by now, so main-hand effects can follow the arm this frame. */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        // Only renderers with a HumanoidModel are captured; other entities never get a hand pose.
        if (event.getRenderer().m_7200_() instanceof HumanoidModel<?> model) {
            NydoVfxEngine.get().captureHandPose(event.getEntity(), model, event.getPartialTick());
        }
    }

    /** The loaded shader for a material's shader mode; null until the shaders are registered. */
    static ShaderInstance shader(NydoVfxDefinition.ShaderMode mode) {
        return SHADERS.get(mode);
    }

    public static final class ModBus {
        public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener(new NydoVfxRegistry.Loader());
        }

        public static void registerShaders(RegisterShadersEvent event) throws IOException {
            for (NydoVfxDefinition.ShaderMode mode : NydoVfxDefinition.ShaderMode.values()) {
                // Locale.ROOT keeps the lower-cased mode name the same on every system locale.
                ResourceLocation name = new ResourceLocation(Quavivel.MOD_ID, "nydo_vfx_" + mode.name().toLowerCase(Locale.ROOT));
                // A shader that fails to load throws out of the loop, so the modes after it are
                // not registered. shader(mode) stays null until this callback runs.
                event.registerShader(new ShaderInstance(event.getResourceProvider(), name, DefaultVertexFormat.f_85820_),
                        shader -> SHADERS.put(mode, shader));
            }
        }

        private ModBus() {
        }
    }

    private NydoVfxClientEvents() {
    }
}
