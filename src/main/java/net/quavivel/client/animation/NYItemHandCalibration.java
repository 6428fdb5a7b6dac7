package net.quavivel.client.animation;

import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Gate for NYItemHandCalibrationModifier: jutsu hand poses (hand signs, charges, forward arm, rasenshuriken) were made
 * empty-handed, so a held item in either hand needs its grip calibrated.
 */
public final class NYItemHandCalibration {
    private NYItemHandCalibration() {
    }

    public static boolean shouldAttach(AbstractClientPlayer player, String animationId) {
        if (player == null || animationId == null) {
            return false;
        }
        // These are prefix matches. "chakra_charge" has no trailing underscore, so any id that
        // starts with it matches.
        boolean handPose = animationId.startsWith("handsign_") || animationId.startsWith("rasenshuriken_")
                || animationId.startsWith("chakra_charge") || animationId.startsWith("jutsu_");
        // Either hand counts, so an empty main hand with an item in the offhand still attaches.
        return handPose && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
    }
}
