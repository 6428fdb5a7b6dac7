package net.quavivel.procedure;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.quavivel.PlayerTracker;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.progression.nature.NatureGrant;
import net.quavivel.system.clan.ClanData;
import net.quavivel.system.clan.ClanDefinition;

/**
 * Kekkei genkai handout: once a ninja has unlocked their powers and belongs to a bloodline clan, they receive the
 * bloodline once (an eye goes into the dojutsu slots and is equipped; other bloodlines become an affinity with its
 * item) and its advancement is awarded. The handed-out flag is kept with the clan, so it survives death.
 */
public final class ProcedureKGDistribution {
	/**
	 * The flag lives in the clan's persisted compound, so a respawned player keeps it and is not
	 * handed the bloodline twice.
	 */
	public static final String DISTRIBUTED_KEY = "quavivel:kg_distributed";

	public static void tryDistribute(ServerPlayer player) {
		if (ClanData.persisted(player).m_128471_(DISTRIBUTED_KEY) || !PlayerTracker.hasUnlockedPowers(player)) {
			return;
		}
		ClanDefinition clan = ClanData.getClan(player);
		if (clan == null) {
			return;
		}
		// The flag is set before the bloodline check, so a clan without one is never looked at
		// again. It is set only after a clan is found, so a clanless player is tried again later.
		ClanData.persisted(player).m_128379_(DISTRIBUTED_KEY, true);
		if (!clan.hasBloodline()) {
			return;
		}
		Item bloodline = clan.bloodlineItem();
		if (clan.isDojutsuBloodline()) {
			// A negative insert result skips the client sync. The flag stays set either way.
			if (DojutsuSlotInventory.insert(player, new ItemStack(bloodline), true) >= 0) {
				DojutsuSlotInventory.syncToClient(player);
			}
		} else {
			NatureGrant.ensureAffinity(player, bloodline, true);
		}
		Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("quavivel", clan.advancementId()));
		// An unknown advancement id is skipped. The bloodline has already been handed out by then.
		if (advancement != null) {
			player.m_8960_().m_135988_(advancement, "granted");
		}
	}

	private ProcedureKGDistribution() {
	}
}
