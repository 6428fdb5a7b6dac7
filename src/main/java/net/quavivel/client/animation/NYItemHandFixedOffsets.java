package net.quavivel.client.animation;

import net.minecraft.client.player.AbstractClientPlayer;

/** Gate for NYItemHandFixedOffsetsModifier: combat clips played with an item in the main hand. */
public final class NYItemHandFixedOffsets {
    private NYItemHandFixedOffsets() {
    }

    /**
     * True only for a non-null player, a clip id starting with "combat/" and a non-empty main-hand
     * stack.
     */
    public static boolean shouldAttach(AbstractClientPlayer player, String animationId) {
        return player != null && animationId != null && animationId.startsWith("combat/")
                && !player.m_21205_().m_41619_();
    }
}
