/*
 * Builds a compound from the player's server-side data and sends it to that player's client, where
 * handle writes each key back into the client player's data. profileOf gathers the clan id, copies
 * of whichever PROFILE_KEYS are present, and a list of mini-clan mates, giving the profile name
 * for online mates and the UUID string for offline ones. syncMiniClanMembers reruns sync for each
 * online member so that every mate list is refreshed.
 */
package net.quavivel.system.clan;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.network.QuavivelNetwork;

/** Sends a player's ninja profile (clan, village, title, rank, mini-clan mates) to that player's client. */
public final class ProfileSync {
    static final String[] PROFILE_KEYS = {"quavivel:profile_registered", "quavivel:village", "quavivel:title", "quavivel:rank"};
    public static final String MINI_CLAN_KEY = "quavivel:mini_clan_members";

    public static void sync(ServerPlayer player) {
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ProfileSyncMessage(profileOf(player)));
    }

    /** Resyncs every online member of the mini-clan (e.g. after someone left it). */
    public static void syncMiniClanMembers(MinecraftServer server, MiniClan miniClan) {
        if (server == null || miniClan == null) {
            return;
        }
        for (UUID id : miniClan.members()) {
            ServerPlayer member = server.m_6846_().m_11259_(id);
            if (member != null) {
                sync(member);
            }
        }
    }

    static CompoundTag profileOf(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        CompoundTag profile = new CompoundTag();
        profile.m_128359_(ClanData.CLAN_KEY, ClanData.getClanId(player));
        for (String key : PROFILE_KEYS) {
            // Absent keys are left out of the profile, so the client keeps whatever value it
            // already held for them.
            if (persistent.m_128441_(key)) {
                // Copied so the message does not share tags with the live player data.
                profile.m_128365_(key, persistent.m_128423_(key).m_6426_());
            }
        }
        ListTag mates = new ListTag();
        MinecraftServer server = player.m_20194_();
        MiniClan miniClan = server == null ? null : ClanSavedData.get(server).getMiniClanOf(player.m_20148_());
        if (miniClan != null) {
            for (UUID id : miniClan.members()) {
                ServerPlayer mate = server.m_6846_().m_11259_(id);
                // The list includes the player themself, since they are a member of their own
                // mini-clan.
                mates.add(StringTag.m_129297_(mate != null ? mate.m_36316_().getName() : id.toString()));
            }
        }
        // Written even when empty, so the client's mate list is replaced and a player who left a
        // mini-clan sees no stale mates.
        profile.m_128365_(MINI_CLAN_KEY, mates);
        return profile;
    }

    public static class ProfileSyncMessage {
        public final CompoundTag profile;

        public ProfileSyncMessage(CompoundTag profile) {
            this.profile = profile;
        }

        public ProfileSyncMessage(FriendlyByteBuf buf) {
            this.profile = buf.m_130260_();
        }

        public static void toBytes(ProfileSyncMessage msg, FriendlyByteBuf buf) {
            buf.m_130079_(msg.profile);
        }

        /** The client copies the profile keys into its player's data, where client screens read them. */
        public static void handle(ProfileSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Player player = Minecraft.m_91087_().f_91074_;
                if (player != null) {
                    for (String key : msg.profile.m_128431_()) {
                        // The clan id goes into the client's PlayerPersisted compound through
                        // ClanData, where getClanId reads it; every other key is written at the
                        // top level of the persistent data.
                        if (key.equals(ClanData.CLAN_KEY)) {
                            ClanData.setClanId(player, msg.profile.m_128461_(key));
                        } else {
                            player.getPersistentData().m_128365_(key, msg.profile.m_128423_(key).m_6426_());
                        }
                    }
                }
            }));
            ctx.get().setPacketHandled(true);
        }
    }

    private ProfileSync() {
    }
}
