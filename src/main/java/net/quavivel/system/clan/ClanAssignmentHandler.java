/*
 * Keeps each server player's clan state consistent, driven by player ticks (end phase, once every
 * 20 ticks), login and respawn. A player counts as a ninja if the tracker reports ninja status,
 * unlocked powers or a ninja achievement. Non-ninjas only get their mini-clan membership repaired.
 * Ninjas whose stored clan id no longer resolves have it cleared, ninjas with a resolved clan get
 * profile defaults and nature affinities re-ensured, and ninjas left without a clan are given a
 * weighted random one. Login also removes duplicate nature items before auditing, and login and
 * respawn both sync the profile afterwards.
 */
package net.quavivel.system.clan;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.PlayerTracker;
import net.quavivel.progression.nature.NatureGrant;

/**
 * Self-healing clan audit. Runs every 20 ticks per online player, plus on
 * login / respawn. Ninja players without a clan get one assigned; players with
 * a clan get their default profile and clan nature affinities ensured.
 */
@Mod.EventBusSubscriber(modid = "quavivel")
public final class ClanAssignmentHandler {

    /**
     * Instance event subscribers for explicit registration; they forward to
     * the static audit methods.
     */
    public static class Hooks {
        @SubscribeEvent public void onPlayerTick(TickEvent.PlayerTickEvent e) { ClanAssignmentHandler.auditTick(e); }
        @SubscribeEvent public void onLogin(PlayerEvent.PlayerLoggedInEvent e) { ClanAssignmentHandler.auditLogin(e); }
        @SubscribeEvent public void onRespawn(PlayerEvent.PlayerRespawnEvent e) { ClanAssignmentHandler.auditRespawn(e); }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent e) { auditTick(e); }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) { auditLogin(e); }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) { auditRespawn(e); }

    public static void auditTick(TickEvent.PlayerTickEvent e) {
        // Player tick events fire in both phases, so keeping only END runs the audit at most once
        // per tick.
        if (e.phase != TickEvent.Phase.END) return;
        // Client-side player instances are not ServerPlayer, so all clan writes below happen on
        // the server.
        if (!(e.player instanceof ServerPlayer sp)) return;
        // A counter value of 40 is audited and 41 is not, which limits the audit to one pass every
        // 20 ticks.
        if ((sp.f_19797_ % 20) != 0) return; // every 1s
        auditPlayer(sp);
    }

    public static void auditLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // Strip duplicate nature items before auditing.
            NatureGrant.dedupeAll(sp);
            auditPlayer(sp);
            ProfileSync.sync(sp);
        }
    }

    public static void auditRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            auditPlayer(sp);
            ProfileSync.sync(sp);
        }
    }

    public static void auditPlayer(ServerPlayer sp) {
        boolean ninja = isNinjaIdentity(sp);

        if (!ninja) {
            // Non-ninjas: keep mini-clan membership clean.
            repairMiniClanMembership(sp, false);
            return;
        }

        // existing is null both when no clan is stored and when the stored id no longer maps to a
        // definition, and hasClan tells these two cases apart.
        ClanDefinition existing = ClanData.getClan(sp);
        // After clearing a stale id, control falls through to assignClan because existing is still
        // null, so the player is re-rolled in the same audit.
        if (ClanData.hasClan(sp) && existing == null) {
            ClanData.clearClan(sp);
            repairMiniClanMembership(sp, true);
        }

        if (existing != null) {
            ensureClanState(sp, existing);
            repairMiniClanMembership(sp, true);
            // This sync runs on every audit of a player who has a clan, which means once per
            // second per online clan member.
            ProfileSync.sync(sp);
            return;
        }

        assignClan(sp);
    }

    private static boolean isNinjaIdentity(ServerPlayer sp) {
        return PlayerTracker.isNinja(sp)
                || PlayerTracker.hasUnlockedPowers(sp)
                || PlayerTracker.hasNinjaAchievement(sp);
    }

    /**
     * Compares the mini-clan before and after repair by reference. When it changed, both the
     * player and the members of the previous mini-clan are synced. Nothing happens without a
     * server.
     */
    private static void repairMiniClanMembership(ServerPlayer sp, boolean ninja) {
        MinecraftServer server = sp.m_20194_();
        if (server == null) return;
        ClanSavedData saved = ClanSavedData.get(server);
        MiniClan before = saved.getMiniClanOf(sp.m_20148_());
        MiniClan after = saved.repairMembership(sp.m_20148_(), ClanData.getClanId(sp), ninja);
        if (before != after) {
            ProfileSync.sync(sp);
            ProfileSync.syncMiniClanMembers(server, before);
        }
    }

    private static void assignClan(ServerPlayer sp) {
        ClanDefinition clan = ClanRegistry.get().rollWeighted(sp.m_217043_());
        // With no rolled clan the player stays clanless, and the next audit tries again.
        if (clan == null) return;
        ClanData.setClanId(sp, clan.id());
        ensureClanState(sp, clan);
        ProfileSync.sync(sp);
    }

    private static void ensureClanState(ServerPlayer player, ClanDefinition clan) {
        ensureDefaultProfile(player, clan);
        for (Item nature : clan.natureItems()) {
            NatureGrant.ensureAffinity(player, nature, true);
        }
    }

    private static void ensureDefaultProfile(ServerPlayer player, ClanDefinition clan) {
        CompoundTag data = player.getPersistentData();
        // The registered flag is rewritten on every call, while village, title and rank are only
        // set when missing, so existing values survive repeated audits.
        data.m_128379_("quavivel:profile_registered", true);
        if (!data.m_128441_("quavivel:village")) {
            data.m_128359_("quavivel:village", defaultVillageFor(clan.id(), player));
        }
        if (!data.m_128441_("quavivel:title")) {
            data.m_128359_("quavivel:title", "Shinobi");
        }
        if (!data.m_128441_("quavivel:rank")) {
            data.m_128359_("quavivel:rank", defaultRankFor(player));
        }
    }

    private static String defaultVillageFor(String clanId, ServerPlayer player) {
        if ("uchiha".equals(clanId) || "hyuga".equals(clanId) || "hatake".equals(clanId)
                || "nara".equals(clanId) || "yamanaka".equals(clanId) || "akimichi".equals(clanId)
                || "aburame".equals(clanId) || "inuzuka".equals(clanId) || "sarutobi".equals(clanId)) {
            return "Konoha";
        }
        if ("yotsuki".equals(clanId)) return "Kumo";
        if ("yuki".equals(clanId) || "hozuki".equals(clanId)) return "Kiri";
        // Unlisted clans get one of five villages from the player's random source. Because the
        // value is stored only if absent, the roll happens once.
        String[] villages = {"Konoha", "Suna", "Kiri", "Iwa", "Kumo"};
        return villages[player.m_217043_().m_188503_(villages.length)];
    }

    private static String defaultRankFor(ServerPlayer player) {
        // Thresholds on battle XP: 2500 or more gives Jonin, 800 up to below 2500 gives Chunin
        // (for example 1200), and anything lower gives Genin.
        double xp = PlayerTracker.getBattleXp(player);
        if (xp >= 2500.0D) return "Jonin";
        if (xp >= 800.0D) return "Chunin";
        return "Genin";
    }
}
