package net.quavivel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;

/** Passive ninja abilities: unlocking fills the chakra pool; flight granted by abilities ends when its time is up. */
public final class NinjaPassives {
    public static final String PRIMED_KEY = "quavivel:ninja_passives_primed";
    /** Game time until which an ability granted flight; written by the abilities that grant it. */
    public static final String ABILITY_FLIGHT_UNTIL_KEY = "quavivel:ability_flight_until";

    /** First unlock: the chakra pool starts full. Later calls change nothing. */
    public static void primeNinjaPassives(ServerPlayer player) {
        if (player.getPersistentData().m_128471_(PRIMED_KEY)) {
            return;
        }
        player.getPersistentData().m_128379_(PRIMED_KEY, true);
        Chakra.ensureMinimumStoredAmount(player, Chakra.pathway(player).getMax());
    }

    public static boolean hasNinjaSkills(Player player) {
        return PlayerTracker.hasUnlockedPowers(player);
    }

    /** Takes away flight an ability granted once its time has run out (creative and spectator flight is left alone). */
    public static void clearStaleAbilityFlight(Player player) {
        if (!player.getPersistentData().m_128441_(ABILITY_FLIGHT_UNTIL_KEY) || player.m_7500_() || player.m_5833_()) {
            return;
        }
        if (player.m_9236_().m_46467_() < player.getPersistentData().m_128454_(ABILITY_FLIGHT_UNTIL_KEY)) {
            return;
        }
        player.getPersistentData().m_128473_(ABILITY_FLIGHT_UNTIL_KEY);
        Abilities abilities = player.m_150110_();
        if (abilities.f_35936_ || abilities.f_35935_) {
            abilities.f_35936_ = false;
            abilities.f_35935_ = false;
            player.m_6885_();
        }
    }

    private NinjaPassives() {
    }
}
