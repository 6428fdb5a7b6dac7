// Stand-in for PlayerAnimator's PlayerAnimationFactory: builds a mod's layer for each client player.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.ArrayList;
import java.util.List;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(AbstractClientPlayer player);

    final class FactoryHolder {
        private record Registered(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
        }

        private final List<Registered> factories = new ArrayList<>();

        private FactoryHolder() {
        }

        public void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Registered(id, priority, factory));
        }

        /** Runs every factory for a new player: each layer joins its stack and, when keyed, its associated data. */
        void prepareAnimations(AbstractClientPlayer player, dev.kosmx.playerAnim.api.layered.AnimationStack stack,
                               PlayerAnimationAccess.PlayerAssociatedAnimationData data) {
            for (Registered registered : factories) {
                IAnimation layer = registered.factory().invoke(player);
                if (layer != null) {
                    stack.addAnimLayer(registered.priority(), layer);
                    if (registered.id() != null) {
                        data.set(registered.id(), layer);
                    }
                }
            }
        }
    }
}
