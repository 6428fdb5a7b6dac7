package net.quavivel.procedure;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.quavivel.PlayerTracker;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemSharingan;

public class ProcedureSharinganHelmetTickEvent {

	public static void executeProcedure(Map<String, Object> dependencies) {
		if (!(dependencies.get("entity") instanceof LivingEntity entity)) return;
		if (!(dependencies.get("itemstack") instanceof ItemStack itemstack)) return;
		if (!(dependencies.get("world") instanceof Level world)) return;
		if (!(itemstack.m_41720_() instanceof ItemDojutsu.Base dojItem)) return;

		// While the eye is blinded, keep applying blindness and stop here
		if (ItemSharingan.isBlinded(itemstack)) {
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 1200, 0, false, false));
			return;
		}

		// Owner lock: take the Sharingan away from a player wearing someone else's.
		if (entity instanceof Player player) {
			// A stack with no owner ID counts as nobody's and is never rejected.
			boolean foreign = dojItem.getOwnerId(itemstack) != null && !dojItem.isOwner(itemstack, player);
			if (foreign) {
				// Stable state check:
				//  - creative is always stable
				//  - level >= 10 AND battle_xp >= 300
				// Someone else's Sharingan is rejected only when the conditions are not met.
				boolean stable = player.m_7500_()
					|| (player.f_36078_ >= 10 && PlayerTracker.getBattleXp(player) >= 300.0);
				if (!stable) {
					rejectForeignSharingan(player, itemstack);
					return;
				}
			}
		}

		// Every 80 ticks, invisible entities within 10 blocks glow
		// on this player's client
		if (!world.m_5776_() && entity instanceof ServerPlayer sp && entity.f_19797_ % 80 == 70) {
			AABB scanBox = new AABB(
				entity.m_20185_() - 10, entity.m_20186_() - 10, entity.m_20189_() - 10,
				entity.m_20185_() + 10, entity.m_20186_() + 10, entity.m_20189_() + 10);
			for (Entity e : world.m_45933_(entity, scanBox)) {
				if (e.m_20145_()) {
					// Glowing is sent only to this player's client, so other players do not see
					// it.
					ProcedureSync.SetGlowing.send(sp, e, 75);
				}
			}
		}
	}

	/** Takes away someone else's Sharingan. If the DojutsuSlot holds a matching stored one, that is handed back;
	 * otherwise HEAD is emptied and a copy of the worn item is handed back. With a full inventory it is dropped. */
	private static void rejectForeignSharingan(Player player, ItemStack wornStack) {
		// Only the server changes the inventory; the client waits for the sync.
		if (player.m_9236_().m_5776_()) return;
		ServerPlayer sp = player instanceof ServerPlayer s ? s : null;

		// First choice: take the match out of the DojutsuSlot. Otherwise a copy of wornStack.
		ItemStack removed = DojutsuSlotInventory.removeMatchingStored(player, wornStack);
		// The copy is taken before HEAD is cleared below, so it still holds the worn item; the
		// count is forced to 1 so only one eye is returned.
		ItemStack handedBack = removed.m_41619_() ? wornStack.m_41777_() : removed;
		handedBack.m_41764_(1);

		// With no stored match, the worn item itself is removed from HEAD.
		if (removed.m_41619_()) {
			player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
		}

		// Put it in the inventory / drop it when full.
		if (!player.m_36356_(handedBack)) {
			player.m_36176_(handedBack, false);
		}

		if (sp != null) {
			// Sync the change to the client
			sp.f_36095_.m_38946_();
			DojutsuSlotInventory.syncToClient(sp);
		}

		player.m_5661_(Component.m_237115_("chattext.sharingan.notyours"), false);
	}

	private ProcedureSharinganHelmetTickEvent() {}
}
