// Stand-in for Forge's SimpleChannel: every message is encoded into a real FriendlyByteBuf, decoded, and handled on the other side's main-thread queue.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LoopbackConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();
    private final Map<Integer, Class<?>> ids = new HashMap<>();
    private final Map<Class<?>, Integer> handled = new java.util.concurrent.ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        if (ids.putIfAbsent(index, type) != null) {
            throw new IllegalArgumentException("Channel " + name + " already has a message with index " + index);
        }
        codecs.put(type, new Codec<>(encoder, decoder, handler, direction));
    }

    public boolean isRegistered(Class<?> type) {
        return codecs.containsKey(type);
    }

    /** Server to clients: each target gets its own decoded copy; only the connected local player has a client to run it. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            M copy = roundTrip(message, NetworkDirection.PLAY_TO_CLIENT);
            // Forge sends to each target over its own connection; this stub delivers only to the
            // local player, though each target's copy is still encoded and decoded.
            if (player == LoopbackConnection.player() && LoopbackConnection.client() != null) {
                LoopbackConnection.client().execute(() -> handle(copy, new NetworkEvent.Context(null)));
            }
        }
    }

    /** Client to server: handled on the server's queue with the local player as sender. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = LoopbackConnection.server();
        M copy = roundTrip(message, NetworkDirection.PLAY_TO_SERVER);
        if (server != null) {
            ServerPlayer sender = LoopbackConnection.player();
            server.m_18707_(() -> handle(copy, new NetworkEvent.Context(sender)));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> Codec<M> codec(M message) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        return codec;
    }

    private <M> M roundTrip(M message, NetworkDirection direction) {
        Codec<M> codec = codec(message);
        if (codec.direction.isPresent() && codec.direction.get() != direction) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " may only travel " + codec.direction.get());
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        codec.encoder.accept(message, buffer);
        M decoded = codec.decoder.apply(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " left " + buffer.readableBytes() + " bytes unread");
        }
        return decoded;
    }

    private <M> void handle(M message, NetworkEvent.Context context) {
        codec(message).handler.accept(message, () -> context);
        handled.merge(message.getClass(), 1, Integer::sum);
    }

    /** How many messages of this type the other side has handled so far (what a packet log would show). */
    public int handledCount(Class<?> type) {
        return handled.getOrDefault(type, 0);
    }

    private record Codec<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }
}
