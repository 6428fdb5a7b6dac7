// Stand-in for the integrated server's local connection: links the server, its one connected player and the stand-in client's task queue.
package net.minecraftforge.network;

import java.util.concurrent.Executor;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class LoopbackConnection {
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static Executor client;

    private LoopbackConnection() {
    }

    public static void connect(MinecraftServer server, ServerPlayer player, Executor client) {
        LoopbackConnection.server = server;
        LoopbackConnection.player = player;
        LoopbackConnection.client = client;
    }

    public static void disconnect() {
        server = null;
        player = null;
        client = null;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerPlayer player() {
        return player;
    }

    public static Executor client() {
        return client;
    }
}
