package net.quavivel;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Test helper: extra players joining and leaving the running host the way the server lets them in. */
public final class QuavivelPlayers {
    private QuavivelPlayers() {
    }

    public static ServerPlayer join(Main game, String name) {
        return join(game, name, player -> { });
    }

    /** Joins with {@code before} applied to the player's saved state before the login event fires. */
    public static ServerPlayer join(Main game, String name, java.util.function.Consumer<ServerPlayer> before) {
        // The UUID comes from the name, so the same name gets the same UUID on every join.
        ServerPlayer player = new ServerPlayer(game.server, game.server.m_129783_(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        // before runs while the player is in neither the level nor the list, so the login handler
        // sees its changes as saved state.
        before.accept(player);
        game.server.m_129783_().m_7967_(player);
        game.server.m_6846_().addPlayer(player);
        // The login event is posted last, once the player is in the level and the list.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public static void leave(Main game, ServerPlayer player) {
        // Logout is posted while the player is still listed. Only then is it taken out of the list
        // and the level.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        game.server.m_6846_().m_11314_().remove(player);
        player.m_9236_().removeEntity(player);
    }

    /** Grants quavivel:ninjaachievement as the advancement trigger would. */
    public static void grantNinjaAchievement(ServerPlayer player) {
        // The advancement is looked up by its id, and its "granted" criterion is used.
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("quavivel", "ninjaachievement"));
        player.m_8960_().m_135988_(advancement, "granted");
    }
}
