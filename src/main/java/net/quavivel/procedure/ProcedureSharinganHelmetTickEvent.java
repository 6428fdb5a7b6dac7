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

		// 盲眼中は盲目効果をかけ続けて終了
		if (ItemSharingan.isBlinded(itemstack)) {
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 1200, 0, false, false));
			return;
		}

		// 本人ロック。他人の写輪眼を着けているプレイヤーから取り上げる。
		if (entity instanceof Player player) {
			// A stack with no owner ID counts as nobody's and is never rejected.
			boolean foreign = dojItem.getOwnerId(itemstack) != null && !dojItem.isOwner(itemstack, player);
			if (foreign) {
				// 安定状態判定:
				//  - creative は常に安定
				//  - level >= 10 AND battle_xp >= 300
				// 条件を満たしていない場合だけ他人の写輪眼を弾く。
				boolean stable = player.m_7500_()
					|| (player.f_36078_ >= 10 && PlayerTracker.getBattleXp(player) >= 300.0);
				if (!stable) {
					rejectForeignSharingan(player, itemstack);
					return;
				}
			}
		}

		// 80 tick ごとに、10 ブロック範囲内の透明なエンティティを
		// このプレイヤーのクライアントで光らせる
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

	/** 他人の写輪眼を取り上げる。DojutsuSlot に一致する保管分があればそれを渡し、
	 * 無ければ HEAD を空にして装着品の複製を渡す。インベントリが満杯ならドロップ。 */
	private static void rejectForeignSharingan(Player player, ItemStack wornStack) {
		// Only the server changes the inventory; the client waits for the sync.
		if (player.m_9236_().m_5776_()) return;
		ServerPlayer sp = player instanceof ServerPlayer s ? s : null;

		// 優先: DojutsuSlot にある一致分を取り出す。無ければ wornStack の複製。
		ItemStack removed = DojutsuSlotInventory.removeMatchingStored(player, wornStack);
		// The copy is taken before HEAD is cleared below, so it still holds the worn item; the
		// count is forced to 1 so only one eye is returned.
		ItemStack handedBack = removed.m_41619_() ? wornStack.m_41777_() : removed;
		handedBack.m_41764_(1);

		// 保管分が無かった場合は HEAD の装着品そのものを取り去る。
		if (removed.m_41619_()) {
			player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
		}

		// インベントリに入れる / 満杯ならドロップ。
		if (!player.m_36356_(handedBack)) {
			player.m_36176_(handedBack, false);
		}

		if (sp != null) {
			// 変更をクライアントへ同期
			sp.f_36095_.m_38946_();
			DojutsuSlotInventory.syncToClient(sp);
		}

		player.m_5661_(Component.m_237115_("chattext.sharingan.notyours"), false);
	}

	private ProcedureSharinganHelmetTickEvent() {}
}
