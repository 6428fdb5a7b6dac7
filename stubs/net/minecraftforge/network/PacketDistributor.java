// Stand-in for Forge's PacketDistributor: picks the players a server message goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(ignored -> allPlayers());
    /**
     * Unlike Forge, which sends only to players in the given dimension, this stub targets every
     * player.
     */
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(dimension -> allPlayers());
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> tracking(entity, false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> tracking(entity, true));

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(null));
    }

    private static List<ServerPlayer> allPlayers() {
        MinecraftServer server = LoopbackConnection.server();
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    }

    /** Every player in the entity's level tracks it (the stand-in world is small), and the entity itself if it is a player and self is asked for. */
    private static List<ServerPlayer> tracking(Entity entity, boolean self) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : allPlayers()) {
            if (player.m_9236_() == entity.m_9236_() && (self || player != entity)) {
                players.add(player);
            }
        }
        return players;
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
