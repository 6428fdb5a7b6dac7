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
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final LevelRenderer f_91060_ = new LevelRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /** getCameraEntity: the entity the view follows, the local player */
    public Entity m_91288_() {
        return f_91074_;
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
    }

    /** setScreen: the open screen, null closes it. */
    public void m_91152_(net.minecraft.client.gui.screens.Screen screen) {
        f_91080_ = screen;
    }

    public void m_18707_(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** One client tick: queued work (received messages), then START and END client tick events around the world update. */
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
        if (f_91073_ != null) {
            f_91073_.tickEntities();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
