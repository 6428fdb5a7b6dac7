// Stand-in for Minecraft's EntitySelector: a player name, or @s / @p, resolved against the source.
package net.minecraft.commands.arguments.selector;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) {
        if (text.equals("@s")) {
            return source.m_230896_();
        }
        if (text.equals("@p")) {
            Entity origin = source.m_81373_();
            ServerPlayer nearest = null;
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                // With no source entity the first listed player wins; the game measures from the
                // source's position instead.
                if (nearest == null || origin != null && player.m_20280_(origin) < nearest.m_20280_(origin)) {
                    nearest = player;
                }
            }
            return nearest;
        }
        return source.m_81377_().m_6846_().m_11255_(text);
    }
}
