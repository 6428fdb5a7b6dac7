// Stand-in for the game's single-player start (the host example): loads both mods on the client side, starts the
// integrated server with one player, connects the stand-in client, then ticks and runs console lines.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.LoopbackConnection;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Starts a single-player session straight from the command line and drives it from the console,
 * unlike the game's Main, which parses launch options such as the username and opens the client
 * window; here the first argument, if any, is the player name.
 */
public final class Main {
    private static final String STOP = "stop";

    /** What each creative tab holds, in order, as the mods filled it at start. */
    public static java.util.Map<net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab>, java.util.List<net.minecraft.world.item.ItemStack>> CREATIVE_TABS =
            java.util.Map.of();

    public final ModLoader loader;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client;
    private int toldCount;

    private Main(ModLoader loader, MinecraftServer server, ServerPlayer player, Minecraft client) {
        this.loader = loader;
        this.server = server;
        this.player = player;
        this.client = client;
    }

    /** The game's start as single-player does it, up to a running server with the player connected. */
    public static Main start(String playerName) {
        ModLoader loader = ModLoader.load(Dist.CLIENT);
        for (IForgeRegistry<?> registry : ForgeRegistries.ALL) {
            loader.postModBus(new RegisterEvent((ForgeRegistry<?>) registry));
        }
        loader.postModBus(new net.minecraftforge.event.entity.EntityAttributeCreationEvent());
        loader.postModBus(new FMLCommonSetupEvent());
        loader.postModBus(new FMLClientSetupEvent());
        // The creative inventory: each tab's contents are built once by the mods.
        java.util.Map<net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab>, java.util.List<net.minecraft.world.item.ItemStack>> tabs =
                new java.util.LinkedHashMap<>();
        for (var tab : net.minecraft.world.item.CreativeModeTabs.tabKeys()) {
            var contents = new net.minecraftforge.event.BuildCreativeModeTabContentsEvent(tab);
            loader.postModBus(contents);
            tabs.put(tab, contents.getEntries());
        }
        CREATIVE_TABS = java.util.Collections.unmodifiableMap(tabs);

        MinecraftServer server = new MinecraftServer();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        server.m_129783_().m_7967_(player);
        server.m_6846_().addPlayer(player);
        server.m_6846_().m_5749_(profile);

        Minecraft client = new Minecraft();
        loader.postModBus(new net.minecraftforge.client.event.RegisterKeyMappingsEvent(client.f_91066_));
        // The client's resources: mods add their reload listeners and shaders, then the first reload loads them.
        loader.postModBus(new RegisterClientReloadListenersEvent(client.m_91098_()));
        loader.postModBus(new RegisterShadersEvent(client.m_91098_()));
        loader.postModBus(new net.minecraftforge.client.event.RegisterGuiOverlaysEvent(client.f_91065_.overlays()));
        loader.postModBus(new net.minecraftforge.client.event.RegisterParticleProvidersEvent(client.f_91061_));
        createEntityRenderers(loader, client);
        client.m_91391_();
        client.f_91073_ = new ClientLevel();
        client.f_91074_ = new LocalPlayer(client.f_91073_, profile);
        client.f_91074_.m_20234_(player.m_19879_());
        client.f_91073_.m_7967_(client.f_91074_);
        client.f_91075_ = client.f_91074_;
        LoopbackConnection.connect(server, player, client::m_18707_);

        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return new Main(loader, server, player, client);
    }

    /** The entity renderers as the game builds them: mod model layers, the two player skins, every mod renderer, then
     *  the layers mods add to them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void createEntityRenderers(ModLoader loader, Minecraft client) {
        var models = new net.minecraft.client.model.geom.EntityModelSet();
        loader.postModBus(new net.minecraftforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions(models));
        var itemRenderer = new net.minecraft.client.renderer.entity.ItemRenderer();
        var context = new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(client.m_91290_(), itemRenderer,
                new net.minecraft.client.renderer.ItemInHandRenderer(itemRenderer), models);
        var wide = new net.minecraft.client.renderer.entity.player.PlayerRenderer(context, false);
        client.m_91290_().registerSkin("default", wide);
        client.m_91290_().registerSkin("slim", new net.minecraft.client.renderer.entity.player.PlayerRenderer(context, true));
        client.m_91290_().register((net.minecraft.world.entity.EntityType) net.minecraft.world.entity.EntityType.f_20532_, wide);
        loader.postModBus(new net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers(context));
        loader.postModBus(new net.minecraftforge.client.event.EntityRenderersEvent.AddLayers(client.m_91290_(), models));
    }

    /** One game tick: the server tick, then the client tick with the server's clock, then one rendered frame. */
    public void tick() {
        // All three steps run one after another on the calling thread, whereas the game's
        // integrated server ticks on its own server thread; here the pace comes from main, whose
        // 50 ms poll returns at once when a console line is waiting, so ticks run faster while
        // input is queued.
        server.tickServer();
        client.f_91073_.setGameTime(server.m_129783_().m_46467_());
        client.tick();
        client.renderFrame();
    }

    /** Runs a console line as a command of the player at operator level; returns the command's result. */
    public int runCommand(String line) {
        CommandSourceStack source = new CommandSourceStack(server, player, server.m_6846_().operatorLevel(player.m_36316_()));
        return server.m_129892_().m_230957_(source, line);
    }

    /** Prints what the player was told since the last call. */
    public void printTold(PrintStream out) {
        var told = player.shownMessages();
        for (; toldCount < told.size(); toldCount++) {
            Component message = told.get(toldCount);
            out.println("[" + player.m_36316_().getName() + "] " + message.getString());
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Main game = start(args.length > 0 ? args[0] : "Dev");
        System.out.println("Server started; type /commands, or stop to quit.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // The game's client reads no console input; in this stub a daemon thread queues trimmed
        // stdin lines, and end of input or a read error queues stop so the loop below ends.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line.trim());
                }
            } catch (java.io.IOException ignored) {
                // The console closed; stop below.
            }
            lines.add(STOP);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            game.tick();
            game.printTold(System.out);
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (line.equals(STOP)) {
                break;
            }
            if (line.startsWith("/")) {
                game.runCommand(line);
            } else {
                System.out.println("Lines starting with / run as commands; stop quits.");
            }
        }
        game.printTold(System.out);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut(game.client.f_91074_));
        LoopbackConnection.disconnect();
        System.out.println("Stopped after " + game.server.m_129921_() + " ticks.");
    }
}
