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
}
