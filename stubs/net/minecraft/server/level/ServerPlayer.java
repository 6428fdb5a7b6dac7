// Stand-in for Minecraft's ServerPlayer: a player on the server, tied to its server and level.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** hasPermissions: the player's operator level on this server reaches the level asked for. */
    public boolean m_20310_(int level) {
        return f_8924_.m_6846_().operatorLevel(m_36316_()) >= level;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    public net.minecraft.server.PlayerAdvancements m_8960_() {
        return f_8924_.m_6846_().m_11296_(this);
    }
}
