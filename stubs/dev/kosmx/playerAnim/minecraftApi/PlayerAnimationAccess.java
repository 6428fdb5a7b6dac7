// Stand-in for PlayerAnimator's PlayerAnimationAccess: each client player's animation stack and keyed layers,
// built by the registered factories when the player is first seen (the real library does it at construction).
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationAccess {
    /**
     * Here each player's data sits in a synchronized WeakHashMap keyed by player. PlayerAnimator
     * instead keeps the stack and the keyed layers on the player object itself, through an
     * interface its mixins add.
     */
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return getPlayerAssociatedData(player).stack;
    }

    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        synchronized (DATA) {
            PlayerAssociatedAnimationData data = DATA.get(player);
            if (data == null) {
                data = new PlayerAssociatedAnimationData();
                DATA.put(player, data);
                PlayerAnimationFactory.ANIMATION_DATA_FACTORY.prepareAnimations(player, data.stack, data);
            }
            return data;
        }
    }

    public static final class PlayerAssociatedAnimationData {
        private final AnimationStack stack = new AnimationStack();
        private final Map<ResourceLocation, IAnimation> layers = new HashMap<>();

        public IAnimation get(ResourceLocation id) {
            return layers.get(id);
        }

        public void set(ResourceLocation id, IAnimation layer) {
            layers.put(id, layer);
        }
    }
}
