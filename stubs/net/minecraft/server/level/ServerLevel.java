// Stand-in for Minecraft's ServerLevel: the server's world; particles sent to clients are recorded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    private net.minecraft.core.BlockPos sharedSpawn = new net.minecraft.core.BlockPos(0, 64, 0);

    /** getSharedSpawnPos: the world spawn point. */
    public net.minecraft.core.BlockPos m_220360_() {
        // Always (0, 64, 0) here, as nothing changes it; the game's spawn can be set.
        return sharedSpawn;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public Entity m_8791_(UUID id) {
        for (Entity entity : allEntities()) {
            if (entity.m_20148_().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        recordParticles(particle, count);
        // Counts every player in the level, ignoring the distance limit the game applies before
        // sending.
        return players().size();
    }

    private List<ServerPlayer> players() {
        return m_6907_();
    }

    private final net.minecraft.world.level.storage.DimensionDataStorage dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage();

    public net.minecraft.world.level.storage.DimensionDataStorage m_8895_() {
        return dataStorage;
    }
}
