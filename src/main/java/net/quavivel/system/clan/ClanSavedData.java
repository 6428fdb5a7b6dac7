/*
 * Keeps the world's mini-clans in one list and saves it with the overworld as a MiniClans list of
 * compounds, each holding a Clan id and its Members as UUID strings. get fetches the instance from
 * the overworld's data storage, starting empty or reading it through load on first use.
 * repairMembership moves players between mini-clans and marks the data as changed whenever it
 * does, so the next save writes the new membership.
 */
package net.quavivel.system.clan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The server's mini-clans, stored with the overworld. */
public final class ClanSavedData extends SavedData {
    public static final String DATA_NAME = "quavivel_clans";

    private final List<MiniClan> miniClans = new ArrayList<>();

    public static ClanSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(ClanSavedData::load, ClanSavedData::new, DATA_NAME);
    }

    /**
     * Linear scan that returns the first mini-clan listing the player, or null when none does.
     */
    public MiniClan getMiniClanOf(UUID player) {
        for (MiniClan miniClan : miniClans) {
            if (miniClan.members().contains(player)) {
                return miniClan;
            }
        }
        return null;
    }

    /**
     * Puts a ninja with a clan into a mini-clan of that clan (keeping the one they are in when it matches, else the
     * first with room, else a new one); anyone else leaves their mini-clan. Returns the mini-clan they end up in.
     */
    public MiniClan repairMembership(UUID player, String clanId, boolean ninja) {
        MiniClan current = getMiniClanOf(player);
        boolean wanted = ninja && clanId != null && !clanId.isEmpty();
        // Already in a mini-clan of the wanted clan: nothing changes and the data is not marked as
        // changed.
        if (current != null && wanted && current.clanId().equals(clanId)) {
            return current;
        }
        if (current != null) {
            current.remove(player);
            // An emptied mini-clan is dropped so it is neither reused for joining nor saved.
            if (current.members().isEmpty()) {
                miniClans.remove(current);
            }
            m_77762_();
        }
        if (!wanted) {
            return null;
        }
        MiniClan target = null;
        // Example: a player moving from a clan A band to clan B leaves the old band (dropped if
        // now empty), then joins the first clan B band with fewer than MAX_MEMBERS members, or a
        // new band when every one is full.
        for (MiniClan miniClan : miniClans) {
            if (miniClan.clanId().equals(clanId) && !miniClan.isFull()) {
                target = miniClan;
                break;
            }
        }
        if (target == null) {
            target = new MiniClan(clanId);
            miniClans.add(target);
        }
        target.add(player);
        m_77762_();
        return target;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (MiniClan miniClan : miniClans) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Clan", miniClan.clanId());
            ListTag members = new ListTag();
            for (UUID id : miniClan.members()) {
                members.add(StringTag.m_129297_(id.toString()));
            }
            entry.m_128365_("Members", members);
            list.add(entry);
        }
        tag.m_128365_("MiniClans", list);
        return tag;
    }

    public static ClanSavedData load(CompoundTag tag) {
        ClanSavedData data = new ClanSavedData();
        // Type 10 asks for compound entries and type 8 for string entries, matching what the save
        // method writes.
        ListTag list = tag.m_128437_("MiniClans", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            MiniClan miniClan = new MiniClan(entry.m_128461_("Clan"));
            ListTag members = entry.m_128437_("Members", 8);
            for (int j = 0; j < members.size(); j++) {
                miniClan.add(UUID.fromString(members.m_128778_(j)));
            }
            data.miniClans.add(miniClan);
        }
        return data;
    }
}
