// Stand-in for Minecraft's client: the local player and level, a main-thread task queue and the client tick.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public net.minecraft.client.gui.screens.Screen f_91080_;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public final Options f_91066_ = new Options();
    public final KeyboardHandler f_91068_ = new KeyboardHandler(this);
    public final MouseHandler f_91067_ = new MouseHandler(this);
    /** hitResult: what the crosshair points at (set by the pick; null when nothing). */
    public net.minecraft.world.phys.HitResult f_91077_;
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final LevelRenderer f_91060_ = new LevelRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    /**
     * Fixed at 854 by 480 with GUI scale 2; Minecraft's window follows the real GLFW window and
     * the GUI scale option.
     */
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window(854, 480, 2);
    /** particleEngine */
    public final net.minecraft.client.particle.ParticleEngine f_91061_ = new net.minecraft.client.particle.ParticleEngine();
    /** font */
    public final net.minecraft.client.gui.Font f_91062_ = new net.minecraft.client.gui.Font();
    /** gui: the HUD with the overlays the mods registered */
    public final net.minecraftforge.client.gui.overlay.ForgeGui f_91065_ = new net.minecraftforge.client.gui.overlay.ForgeGui(this);
    /** The GUI graphics of the last frame's HUD (what it was asked to draw). */
    public net.minecraft.client.gui.GuiGraphics lastGui = new net.minecraft.client.gui.GuiGraphics();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /** cameraEntity: the entity the view follows (the local player once connected) */
    public Entity f_91075_;
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();

    /** getCameraEntity: the entity the view follows, the local player until another is set */
    public Entity m_91288_() {
        return f_91075_ != null ? f_91075_ : f_91074_;
    }

    /** renderBuffers */
    public net.minecraft.client.renderer.RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getResourceManager */
    public ReloadableResourceManager m_91098_() {
        return resourceManager;
    }

    /** reloadResourcePacks: runs every registered reload listener (synchronously in the stand-in) */
    public CompletableFuture<Void> m_91391_() {
        resourceManager.reload();
        return CompletableFuture.completedFuture(null);
    }

    /** One rendered frame: the level through the game renderer, partial tick 1 (the state of the tick just run). */
    public void renderFrame() {
        f_91063_.m_109093_(1.0F, System.nanoTime(), true);
        lastGui = new net.minecraft.client.gui.GuiGraphics();
        f_91065_.m_280421_(lastGui, 1.0F);
        if (f_91080_ != null) {
            // The open screen over the HUD, with the cursor in scaled GUI pixels.
            f_91080_.m_88315_(lastGui, (int) (f_91067_.m_91589_() * window.m_85445_() / window.m_85441_()),
                    (int) (f_91067_.m_91594_() * window.m_85446_() / window.m_85442_()), 1.0F);
        }
    }

    /** getWindow */
    public com.mojang.blaze3d.platform.Window m_91268_() {
        return window;
    }

    /** setScreen: the open screen, sized to the scaled window; null closes it. */
    public void m_91152_(net.minecraft.client.gui.screens.Screen screen) {
        // null only closes here; Minecraft calls removed() on the old screen and opens the title
        // screen when no level is loaded.
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    public void m_18707_(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** One client tick: queued work (received messages), then START and END client tick events around the key handling
     *  (with no screen open) and the world update. */
    public void tick() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ == null) {
            handleKeybinds();
        }
        if (f_91073_ != null) {
            f_91073_.tickEntities();
        }
        f_91061_.m_107388_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** handleKeybinds: the attack and use clicks are taken every tick, so none waits for a later tick (the swing or item
     *  use they start in the game is not rebuilt). */
    private void handleKeybinds() {
        while (f_91066_.f_92096_.m_90859_()) {
            // taken
        }
        while (f_91066_.f_92095_.m_90859_()) {
            // taken
        }
    }
}
