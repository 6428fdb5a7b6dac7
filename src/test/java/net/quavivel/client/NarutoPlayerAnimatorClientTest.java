/*
 * Checks the client layer that plays keyframe clips on players: built per player at client setup,
 * it picks a run clip from the player's state, plays server-sent combat clips as one-shots with
 * speed and mirror modifiers, plays clips relayed for other players and a stance from their synced
 * combat visuals, and clears all of this on logout. The helpers walk down nested layers: the
 * player's ModifierLayer holds a configured ModifierLayer that carries the modifiers, which wraps
 * the KeyframeAnimationPlayer whose extra data names the clip.
 */
package net.quavivel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.api.layered.modifier.MirrorModifier;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.animation.NYNarutoBendyModifier;
import net.quavivel.client.animation.NYTaijutsuBendyModifier;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.network.NYCombatAnimationMessage;
import net.quavivel.network.PlayerAnimationMessage;
import net.quavivel.network.QuavivelNetwork;
import org.junit.jupiter.api.Test;

/** The player animation layer: registered at client setup, fed each tick from the player's state and from the server. */
class NarutoPlayerAnimatorClientTest {
    private final Main game = HostBoot.game();

    @SuppressWarnings("unchecked")
    private static ModifierLayer<IAnimation> layer(AbstractClientPlayer player) {
        // Looked up under the quavivel:player_animation id. A missing registration fails the
        // instance check with a clear message instead of a bare cast error.
        IAnimation layer = PlayerAnimationAccess.getPlayerAssociatedData(player).get(new ResourceLocation("quavivel", "player_animation"));
        assertInstanceOf(ModifierLayer.class, layer, "the layer factory registered at client setup built this player's layer");
        return (ModifierLayer<IAnimation>) layer;
    }

    /** The clip inside the configured animation (speed and pose modifiers around a keyframe player). */
    private static ModifierLayer<?> configured(AbstractClientPlayer player) {
        // Fails if the layer holds no configured animation, so callers can assume a clip is
        // present.
        return assertInstanceOf(ModifierLayer.class, layer(player).getAnimation());
    }

    private static String clipName(AbstractClientPlayer player) {
        KeyframeAnimationPlayer clip = assertInstanceOf(KeyframeAnimationPlayer.class, configured(player).getAnimation());
        // The name comes from the clip's own extra data, not the animation id; the two differ,
        // since the first-person run id plays sprint_unarmed_fp.
        return (String) clip.getData().extraData.get("name");
    }

    private static boolean hasModifier(AbstractClientPlayer player, Class<? extends AbstractModifier> type) {
        // isInstance also matches subclasses of the given modifier type.
        return configured(player).getModifiers().stream().anyMatch(type::isInstance);
    }

    @Test
    void animationFollowsStateAndServer() {
        LocalPlayer local = game.client.f_91074_;
        local.m_6858_(true);
        // One tick lets the client tick choose the run animation from the player's new state.
        game.tick();
        assertEquals(NarutoPlayerAnimatorClient.NARUTO_RUN_FIRST_PERSON, NarutoPlayerAnimatorClient.getCurrentAnimation(local));
        assertEquals("sprint_unarmed_fp", clipName(local));
        KeyframeAnimationPlayer clip = (KeyframeAnimationPlayer) configured(local).getAnimation();
        assertEquals(FirstPersonMode.THIRD_PERSON_MODEL, clip.getFirstPersonMode());
        // Tick counter read before one more game tick, to prove the clip advances together with
        // the player.
        int tick = clip.getTick();
        game.tick();
        assertTrue(clip.getTick() > tick, "the layer is ticked with the player");

        // A combat animation from the server plays as a one-shot with its speed and mirror, then the run resumes.
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> game.player),
                new NYCombatAnimationMessage(local.m_19879_(), "combat/nydo/basic/straight_right", 6, 1.5F, true));
        // One tick delivers the message and starts the one-shot clip.
        game.tick();
        assertEquals("combat/nydo/basic/straight_right", NarutoPlayerAnimatorClient.getCurrentAnimation(local));
        assertTrue(hasModifier(local, SpeedModifier.class) && hasModifier(local, MirrorModifier.class)
                && hasModifier(local, NYTaijutsuBendyModifier.class));
        // Eight ticks outlast the one-shot, after which the layer falls back to the run the player
        // is still doing.
        for (int i = 0; i < 8; i++) {
            game.tick();
        }
        assertEquals(NarutoPlayerAnimatorClient.NARUTO_RUN_FIRST_PERSON, NarutoPlayerAnimatorClient.getCurrentAnimation(local));
        local.m_6858_(false);
        // One tick after the state is switched back, the layer drops to NONE.
        game.tick();
        assertEquals(NarutoPlayerAnimatorClient.NONE, NarutoPlayerAnimatorClient.getCurrentAnimation(local));

        // Another player, as the server relays it: its synced run, then its combat stance from the visual state.
        AbstractClientPlayer other = new AbstractClientPlayer(game.client.f_91073_, new GameProfile(UUID.randomUUID(), "Other")) {
        };
        // Added to the client level so the relayed message can find this player by its id.
        game.client.f_91073_.m_7967_(other);
        other.m_6858_(true);
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> game.player),
                new PlayerAnimationMessage(other.m_19879_(), NarutoPlayerAnimatorClient.NARUTO_RUN));
        game.tick();
        // Another player gets the third-person sprint_unarmed clip, not the first-person one used
        // for the local player.
        assertEquals("sprint_unarmed", clipName(other));
        other.m_6858_(false);
        // Written straight into the client combat state, as a sync from the server would be;
        // "naruto" selects the stance clip and the bendy modifier checked below.
        NYCombatClientState.applyVisual(other.m_19879_(), true, false, "naruto");
        game.tick();
        assertEquals("combat/nydo/naruto/stance_ready", NarutoPlayerAnimatorClient.getCurrentAnimation(other));
        assertTrue(hasModifier(other, NYNarutoBendyModifier.class));

        // Logging out forgets the animations and the combat visuals.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(local));
        assertEquals(NarutoPlayerAnimatorClient.NONE, NarutoPlayerAnimatorClient.getCurrentAnimation(other));
        assertFalse(NYCombatClientState.isEnabled(other));
        // Removed by hand, since the test added this player itself.
        other.m_146870_();
    }
}
