// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /**
     * broadcastToOps is ignored and only a player source hears the message; the game also relays
     * to operators and reaches non-player sources.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message.get());
        }
    }

    public void m_81352_(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }
}
