// Stand-in for Minecraft's PlayerList: the players on the server and who is an operator.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> operators = new HashMap<>();

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void m_5749_(GameProfile profile) {
        operators.put(profile.getId(), 4);
    }

    public int operatorLevel(GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }

    /**
     * Respawn: a new player object with the same profile replaces the old one in the list and the level; Forge's
     * Clone event (wasDeath unless the old player kept everything) and then the respawn event fire on it.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        ServerPlayer fresh = new ServerPlayer(old.f_8924_, old.m_284548_(), old.m_36316_());
        // Forge carries the "PlayerPersisted" part of the persistent data over to the new player.
        if (old.getPersistentData().m_128425_("PlayerPersisted", 10)) {
            fresh.getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().m_128469_("PlayerPersisted").m_6426_());
        }
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.player.PlayerEvent.Clone(fresh, old, !keepEverything));
        old.m_9236_().removeEntity(old);
        // The new player keeps the old coordinates; vanilla moves it to its respawn point or the
        // world spawn instead.
        fresh.m_6027_(old.m_20185_(), old.m_20186_(), old.m_20189_());
        old.m_284548_().m_7967_(fresh);
        players.set(players.indexOf(old), fresh);
        if (net.minecraftforge.network.LoopbackConnection.player() == old) {
            net.minecraftforge.network.LoopbackConnection.connect(old.f_8924_, fresh, net.minecraftforge.network.LoopbackConnection.client());
        }
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }

    /** remove: a player leaves; Forge's logout event fires first, then the player leaves the list and its level. */
    public void m_11286_(ServerPlayer player) {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
        // Vanilla saves the player's data before this; the stub saves nothing.
        players.remove(player);
        player.m_9236_().removeEntity(player);
    }

    private final Map<UUID, net.minecraft.server.PlayerAdvancements> advancements = new HashMap<>();

    /** getPlayerAdvancements: kept per player id, so progress survives respawn and relog. */
    public net.minecraft.server.PlayerAdvancements m_11296_(ServerPlayer player) {
        return advancements.computeIfAbsent(player.m_20148_(), id -> new net.minecraft.server.PlayerAdvancements());
    }
}
