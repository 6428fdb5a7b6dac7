package net.quavivel.combat.animation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.combat.network.NYCombatAnimationMessage;
import net.quavivel.network.QuavivelNetwork;

/** Sends a combat animation of a player to that player and everyone tracking them. */
public final class PlayerAnimationCombatBridge {
    public static void play(ServerPlayer player, String animation, int durationTicks, float speed) {
        play(player, animation, durationTicks, speed, false);
    }

    public static void play(ServerPlayer player, String animation, int durationTicks, float speed, boolean mirror) {
        // TRACKING_ENTITY_AND_SELF also sends it to the player's own client, so they see their own
        // animation.
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new NYCombatAnimationMessage(player.m_19879_(), animation, durationTicks, speed, mirror));
    }

    /** "none" for 0 ticks stops the combat animation on the clients. */
    public static void clear(ServerPlayer player) {
        // Always sent unmirrored, at speed 1.
        play(player, "none", 0, 1.0F);
    }

    private PlayerAnimationCombatBridge() {
    }
}
