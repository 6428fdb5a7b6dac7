package net.quavivel.system.clan;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * A player's clan, kept as an id in the "PlayerPersisted" part of the player's persistent data, which Forge carries
 * over to the respawned player ("" when the player has none).
 */
public final class ClanData {
    public static final String CLAN_KEY = "QuavivelClanId";
    private static final String PERSISTED_KEY = "PlayerPersisted";

    public static String getClanId(Player player) {
        // A null player gives "" and never null.
        return player == null ? "" : player.getPersistentData().m_128469_(PERSISTED_KEY).m_128461_(CLAN_KEY);
    }

    /** The player's "PlayerPersisted" compound, created when missing. */
    public static CompoundTag persisted(Player player) {
        CompoundTag persistent = player.getPersistentData();
        // Created on first use, so later writes such as setClanId land in the compound that is
        // stored.
        if (!persistent.m_128425_(PERSISTED_KEY, 10)) {
            persistent.m_128365_(PERSISTED_KEY, new CompoundTag());
        }
        return persistent.m_128469_(PERSISTED_KEY);
    }

    private ClanData() {
    }

    public static boolean hasClan(Player player) {
        return !getClanId(player).isEmpty();
    }

    /** The player's clan definition; null when the player has no clan or the stored id is unknown. */
    public static ClanDefinition getClan(Player player) {
        // An id missing from the registry gives null, the same as having no clan.
        return hasClan(player) ? ClanRegistry.get().byId(getClanId(player)) : null;
    }

    public static void setClanId(Player player, String clanId) {
        persisted(player).m_128359_(CLAN_KEY, clanId);
    }

    public static void clearClan(Player player) {
        // After removal, getClanId reads "" and hasClan is false.
        persisted(player).m_128473_(CLAN_KEY);
    }
}
