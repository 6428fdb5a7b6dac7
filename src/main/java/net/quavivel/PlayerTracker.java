/*
 * Tracks each player's battle experience and ninja status in the player's persistent data, and
 * keeps the client informed. Damage events in PlayerHook.onDamaged feed logBattleExp and
 * addBattleXp, which cap the total and send a BattleXpMessage to that player. The per-tick handler
 * runs one-time grants in a fixed order (start-as-ninja, cap, achievement bonus, base natures),
 * unlocks powers, maintains an attribute modifier scaled by battle xp and resyncs every 20 ticks.
 * Login and dimension change repair inconsistent ninja flags, and Clone carries over or resets the
 * stored values after a death, depending on keepNinjaXp.
 */
package net.quavivel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.client.ClientPacketHandlers;
import net.quavivel.init.ModGameRules;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemEightGates;
import net.quavivel.item.ItemJutsu;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.procedure.ProcedureKGDistribution;
import net.quavivel.procedure.ProcedureUtils;
import net.quavivel.progression.nature.NatureGrant;

public class PlayerTracker {

	/**
	 * True when any one of three switches holds: the config flag, the listed vanilla game rule, or
	 * the mod's keepChakra rule; onClone uses it to choose between keeping and resetting battle
	 * xp.
	 */
	public static boolean keepNinjaXp(Level level) {
		return ModConfig.KEEP_NINJA_XP
				|| level.m_46469_().m_46207_(GameRules.f_46133_)
				|| ModGameRules.keepChakra(level);
	}

	/**
	 * A player counts as a ninja as soon as the stored battle xp is above zero, so a player reset
	 * to 0 by onClone stops qualifying for the power unlock in the tick handler.
	 */
	public static boolean isNinja(Player player) {
		return player.getPersistentData().m_128459_(BATTLEXP) > 0;
	}

	public static boolean hasUnlockedPowers(Player player) {
		return player.getPersistentData().m_128471_(POWERS_UNLOCKED);
	}

	public static final String BATTLEXP = "battle_experience";
	public static final String POWERS_UNLOCKED = "ninja_powers_unlocked";
	private static final String NATURES_ASSIGNED = "quavivel:base_natures_assigned";
	private static final String NINJA_ACHIEVEMENT_BONUS_GRANTED = "quavivel:ninja_achievement_battle_xp_bonus";
	private static final String START_AS_NINJA_GRANTED = "quavivel:start_as_ninja_granted";
	private static final String CHAKRA_DATAKEY = "ChakraPathwaySystem";
	private static final String CHAKRA_PERSISTED_PLAYER_TAG = "PlayerPersisted";
	/**
	 * Used only by repairNinjaIdentityIfNeeded: the first is the chakra level below which no
	 * repair happens, the second is the battle xp written when the stored value is zero or less.
	 */
	private static final double NINJA_REPAIR_MIN_CHAKRA = 200d;
	private static final double NINJA_REPAIR_MIN_BATTLE_XP = 400d;

	public static double getBattleXp(Player player) {
		return player.getPersistentData().m_128459_(BATTLEXP);
	}

	public static double getNinjaLevel(Player player) {
		return (Mth.m_14116_((float) getBattleXp(player)));
	}

	/**
	 * The cap is applied to the new total, not to the increment. On a ServerPlayer the total is
	 * shown with one decimal (123.456 shows as "123.5") and synced right away; other Player
	 * instances are only updated locally.
	 */
	public static void addBattleXp(Player entity, double xp) {
		double newXp = ModConfig.capBattleXp(getBattleXp(entity) + xp);
		entity.getPersistentData().m_128347_(BATTLEXP, newXp);
		if (entity instanceof ServerPlayer sp) {
			sp.m_5661_(Component.m_237115_("chattext.ninjaexperience")
					.m_130946_(String.format("%.1f", newXp)), true);
			syncToClient(sp);
		}
	}

	/**
	 * Sends only to this player; the packet carries the current battle xp and the unlock flag, in
	 * the order BattleXpMessage.toBytes writes them.
	 */
	public static void syncToClient(ServerPlayer player) {
		// send synchronization message to client
		QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
				new BattleXpMessage(getBattleXp(player),
						player.getPersistentData().m_128471_(POWERS_UNLOCKED)));
	}

	/**
	 * Off cooldown once more than 20 ticks have passed since the last logged gain: logged at tick
	 * 100, tick 115 gives 15 (blocked) and tick 121 gives 21 (allowed). A negative difference also
	 * counts as off cooldown.
	 */
	private static boolean isOffCooldown(Player entity) {
		int ticksSinceLog = entity.f_19797_ - entity.getPersistentData().m_128451_("lastLoggedXpTime");
		return ticksSinceLog < 0 || ticksSinceLog > 20;
	}

	public static boolean hasNinjaAchievement(ServerPlayer player) {
		// The start-as-ninja flag counts as having the achievement, so those players earn xp and
		// get natures without the advancement.
		if (player.getPersistentData().m_128471_(START_AS_NINJA_GRANTED)) return true;

		Advancement adv = player.f_8924_.m_129889_()
				.m_136041_(new ResourceLocation("quavivel", "ninjaachievement"));
		// An advancement that cannot be found yields false rather than an error.
		return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
	}

	private static void logBattleExp(Player entity, double xp) {
		// achievement must be unlocked before gaining exp
		if (!(entity instanceof ServerPlayer sp) || hasNinjaAchievement(sp)) {
			addBattleXp(entity, xp);
			ItemJutsu.logBattleXP(entity);
			ItemEightGates.logBattleXP(entity);
			entity.getPersistentData().m_128405_("lastLoggedXpTime", entity.f_19797_);
		}
	}

	private static void grantNinjaAchievementBattleXpBonus(ServerPlayer player) {
		if (player.getPersistentData().m_128471_(NINJA_ACHIEVEMENT_BONUS_GRANTED)) return;
		if (!hasNinjaAchievement(player)) return;

		// The flag is set before the 100 xp is added, so this grant happens once per stored data,
		// even though it runs every tick.
		player.getPersistentData().m_128379_(NINJA_ACHIEVEMENT_BONUS_GRANTED, true);
		addBattleXp(player, 100);
	}

	private static void giveNatureAffinity(ServerPlayer player, Item item) {
		NatureGrant.ensureAffinity(player, item, true);
	}

	private static void assignBaseNatureAffinities(ServerPlayer player) {
		if (player.getPersistentData().m_128471_(NATURES_ASSIGNED)) return;
		// Needs both the f_36078_ threshold of 10 and the achievement. The flag is written before
		// granting, so later ticks return at the first check.
		if (player.f_36078_ < 10 || !hasNinjaAchievement(player)) return;

		player.getPersistentData().m_128379_(NATURES_ASSIGNED, true);
		giveNatureAffinity(player, ModItems.NINJUTSU.get());

		// Copied because List.of lists reject remove. Each pass removes the drawn entry, so the
		// two picks are distinct: the first index is drawn from 5 entries, the second from the
		// remaining 4.
		ArrayList<RegistryObject<Item>> available = new ArrayList<>(BASIC_NATURES);
		for (int i = 0; i < 2 && !available.isEmpty(); i++) {
			RegistryObject<Item> nature = available.remove(player.m_217043_().m_188503_(available.size()));
			giveNatureAffinity(player, nature.get());
		}
	}

	private static void enforceConfiguredBattleXpCap(ServerPlayer player) {
		double current = getBattleXp(player);
		double capped = ModConfig.capBattleXp(current);
		// The tolerance skips writing and syncing when the value already equals its cap up to
		// rounding; a real change, such as a lowered configured cap, rewrites the tag and syncs
		// once.
		if (Math.abs(current - capped) > 1e-6) {
			player.getPersistentData().m_128347_(BATTLEXP, capped);
			syncToClient(player);
		}
	}

	/**
	 * Prefers the value nested under the PlayerPersisted compound, then the same key at the top
	 * level, and falls back to 0 when neither exists with the type codes checked.
	 */
	private static double storedChakraAmount(Player player) {
		CompoundTag persistent = player.getPersistentData();
		if (persistent.m_128425_(CHAKRA_PERSISTED_PLAYER_TAG, 10)) {
			CompoundTag persisted = persistent.m_128469_(CHAKRA_PERSISTED_PLAYER_TAG);
			if (persisted.m_128425_(CHAKRA_DATAKEY, 99)) {
				return persisted.m_128459_(CHAKRA_DATAKEY);
			}
		}
		return persistent.m_128425_(CHAKRA_DATAKEY, 99)
				? persistent.m_128459_(CHAKRA_DATAKEY)
				: 0D;
	}

	/**
	 * Requires the achievement, and chakra evidence equal to the larger of the amount derived from
	 * battle xp and the stored amount. Example: battle xp 0 but stored chakra 350 gives evidence
	 * 350, which is at least 200, so xp becomes capBattleXp(400) and powers are unlocked and
	 * primed. Returns whether anything was changed; both syncs and the warning run only in that
	 * case.
	 */
	private static boolean repairNinjaIdentityIfNeeded(ServerPlayer player, String reason) {
		if (player == null || !hasNinjaAchievement(player)) return false;

		double battleXp = getBattleXp(player);
		double maxChakra = ModConfig.getPlayerMaxChakraFromBattleXp(battleXp);
		double storedChakra = storedChakraAmount(player);
		double chakraEvidence = Math.max(maxChakra, storedChakra);
		if (chakraEvidence < NINJA_REPAIR_MIN_CHAKRA) return false;

		boolean repaired = false;
		if (battleXp <= 0D) {
			player.getPersistentData().m_128347_(BATTLEXP, ModConfig.capBattleXp(NINJA_REPAIR_MIN_BATTLE_XP));
			repaired = true;
		}

		if (!hasUnlockedPowers(player)) {
			player.getPersistentData().m_128379_(POWERS_UNLOCKED, true);
			NinjaPassives.primeNinjaPassives(player);
			repaired = true;
		}

		if (repaired) {
			Quavivel.LOGGER.warn("Repaired ninja identity for {} during {} (advancement={}, chakraEvidence={}).",
					player.m_36316_().getName(), reason, true, String.format(Locale.ROOT, "%.1f", chakraEvidence));
			syncToClient(player);
			Chakra.forceSyncToClient(player);
		}

		return repaired;
	}

	private static void applyStartAsNinja(ServerPlayer player) {
		if (!ModConfig.startAsNinja()) return;
		if (player.getPersistentData().m_128471_(START_AS_NINJA_GRANTED)) return;

		// Setting this flag first makes hasNinjaAchievement true for this player from now on,
		// which is why the bonus flag on the next line must also be set.
		player.getPersistentData().m_128379_(START_AS_NINJA_GRANTED, true);
		// start-as-ninja players do not also receive the achievement battle-xp bonus
		player.getPersistentData().m_128379_(NINJA_ACHIEVEMENT_BONUS_GRANTED, true);

		double starterXp = ModConfig.getStartingNinjaXp();
		// Only raises battle xp: with a starter value of 500, a player at 300 goes to 500 (then
		// capped), while a player at 800 keeps 800.
		if (getBattleXp(player) < starterXp) {
			player.getPersistentData().m_128347_(BATTLEXP, ModConfig.capBattleXp(starterXp));
		}

		if (ModConfig.startAsNinjaUnlockPowers()) {
			player.getPersistentData().m_128379_(POWERS_UNLOCKED, true);
			NinjaPassives.primeNinjaPassives(player);
		}

		// Uses the same NINJUTSU plus two random basic natures as assignBaseNatureAffinities,
		// guarded by the same flag, so a player never receives both grants.
		if (ModConfig.startAsNinjaGiveBasicJutsu() && !player.getPersistentData().m_128471_(NATURES_ASSIGNED)) {
			player.getPersistentData().m_128379_(NATURES_ASSIGNED, true);
			giveNatureAffinity(player, ModItems.NINJUTSU.get());
			ArrayList<RegistryObject<Item>> available = new ArrayList<>(BASIC_NATURES);
			for (int i = 0; i < 2 && !available.isEmpty(); i++) {
				RegistryObject<Item> nature = available.remove(player.m_217043_().m_188503_(available.size()));
				giveNatureAffinity(player, nature.get());
			}
		}

		Chakra.ensureMinimumStoredAmount(player, ModConfig.getStartingChakra());
		player.m_5661_(Component.m_237115_("chattext.start_as_ninja"), true);
		syncToClient(player);
	}

	/**
	 * A fixed id lets each tick find, remove and replace the same modifier instead of stacking new
	 * ones.
	 */
	private static final UUID HP_UUID = UUID.fromString("8d3a1f02-4b6c-4d2e-9a11-0a1b2c3d4e5f");

	private static final List<RegistryObject<Item>> BASIC_NATURES = List.of(
			ModItems.KATON, ModItems.SUITON, ModItems.RAITON, ModItems.FUTON, ModItems.DOTON
	);

	public static class PlayerHook {
		@SubscribeEvent
		public void onPlayerTrackerTick(TickEvent.PlayerTickEvent event) {
			// called every tick for each player

			if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
				// Order matters: applyStartAsNinja sets the bonus flag before
				// grantNinjaAchievementBattleXpBonus checks it. Without that, the start-as-ninja
				// flag alone would make hasNinjaAchievement pass and the bonus would also be paid.
				applyStartAsNinja(player);
				enforceConfiguredBattleXpCap(player);
				grantNinjaAchievementBattleXpBonus(player);
				assignBaseNatureAffinities(player);
				ProcedureKGDistribution.tryDistribute(player);
				// unlock powers once the player qualifies
				if (PlayerTracker.isNinja(player)
						&& player.f_36078_ >= 10
						&& !PlayerTracker.hasUnlockedPowers(player)) {
					player.getPersistentData().m_128379_(PlayerTracker.POWERS_UNLOCKED, true);
					PlayerTracker.syncToClient(player);
					NinjaPassives.primeNinjaPassives(player);
				}
				// clear leftover flight granted by abilities
				if (NinjaPassives.hasNinjaSkills(player)) {
					NinjaPassives.clearStaleAbilityFlight(player);
				}
				// battle-xp max hp boost
				double healthBonus = getBattleXp(player) * 0.005D;
				if (healthBonus > 0) {
					AttributeInstance attr = player.m_21051_(Attributes.f_22276_);
					if (attr != null) {
						AttributeModifier modifier = attr.m_22111_(HP_UUID);
						// The max-health modifier is rebuilt only when the bonus crosses a 2-point
						// step, so it is not swapped every tick. For example, 1000 battle xp gives
						// healthBonus = 5.0 and bucket 2, and it is refreshed only when xp reaches
						// 1200 (healthBonus = 6.0, bucket 3).
						boolean needsRefresh = modifier == null || (int) modifier.m_22218_() / 2 != (int) healthBonus / 2;
						if (needsRefresh) {
							// The old modifier is removed before the new one is added under the
							// same UUID, since both use HP_UUID.
							if (modifier != null) attr.m_22120_(HP_UUID);
							attr.m_22125_(new AttributeModifier(HP_UUID, "ninja.maxhealth", healthBonus, AttributeModifier.Operation.ADDITION));
							player.m_21153_(player.m_21223_() + 0.1F);
						}
					}
				}
				// periodic sync to keep client-visible fields (unlock state) consistent
				if (player.f_19797_ % 20 == 0) {
					syncToClient(player);
				}
			}
		}

		@SubscribeEvent
		public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
			if (event.getEntity() instanceof ServerPlayer sp) {
				// applyStartAsNinja runs before the repair so the flags it sets are already
				// present when the repair checks the achievement.
				applyStartAsNinja(sp);
				repairNinjaIdentityIfNeeded(sp, "login");
				syncToClient(sp);
			}
		}

		@SubscribeEvent
		public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
			if (event.getEntity() instanceof ServerPlayer sp) {
				repairNinjaIdentityIfNeeded(sp, "dimension_change");
				syncToClient(sp);
			}
		}

		@SubscribeEvent
		public void onRespawnSync(PlayerEvent.PlayerRespawnEvent event) {
			if (event.getEntity() instanceof ServerPlayer sp) {
				syncToClient(sp);
			}
		}

		@SubscribeEvent(priority = EventPriority.LOW)
		public void onDamaged(LivingDamageEvent event) {
			// award battle exp from damage events

			LivingEntity targetEntity = event.getEntity();
			LivingEntity sourceEntity = event.getSource().m_7639_() instanceof LivingEntity le ? le : null;
			float amount = event.getAmount();

			// Needs a living source distinct from the target and a positive amount. In
			// player-versus-player both branches below can fire, so attacker and victim can each
			// gain xp from one hit.
			if (sourceEntity != null && (!targetEntity.equals(sourceEntity)) && !(amount <= 0)) {
				if (targetEntity instanceof Player tp) {
					// player takes damage
					if (isOffCooldown(tp) && amount < tp.m_21223_()) {
						double bxp = getBattleXp(tp);
						// A player with battle xp below 1 gains exactly 1. Above that, the gain is
						// the damage divided by the nested m_14116_ of the stored xp, so the same
						// hit yields less as xp grows.
						logBattleExp(tp, bxp < 1 ? 1 : amount / Mth.m_14116_(Mth.m_14116_((float) bxp)));
					}
				}

				if (sourceEntity instanceof Player sp) {
					// source entity exists and is a player

					// give battle exp when fighting mobs or other players
					double xp = 0;
					// Players are always valid targets; mobs only when m_21525_() is false.
					boolean validTarget = targetEntity instanceof Player
							|| (targetEntity instanceof Mob mob && !mob.m_21525_());
					if (validTarget && isOffCooldown(sp)) {
						// The factor is 1 without the effect and the effect's m_19564_() value
						// plus 2 with it, limited to 6 in the product below.
						int resistance = targetEntity.m_21023_(MobEffects.f_19606_)
								? targetEntity.m_21124_(MobEffects.f_19606_).m_19564_() + 2
								: 1;
						double targetWorth = Mth.m_14116_((float) ((targetEntity.m_21233_())
								* (ProcedureUtils.getModifiedAttackDamage(targetEntity))
								* Mth.m_14116_((float) (ProcedureUtils.getArmorValue(targetEntity) + 1))
								* Math.min(resistance, 6)));
						// The share of damage dealt is capped at 1, and the result at 60 before
						// the config multiplier: a target worth 20 hit for half of its m_21233_()
						// gives 10, and one worth 200 hit fully gives 60.
						xp = Math.min(targetWorth * Math.min(amount / targetEntity.m_21233_(), 1), 60);
						xp *= ModConfig.NINJAXP_MULTIPLIER;
					}
					if (xp > 0)
						logBattleExp(sp, xp);
				}
			}

		}

		@SubscribeEvent(priority = EventPriority.LOWEST)
		public void onClone(PlayerEvent.Clone event) {
			// Only deaths are handled; other clones copy nothing here.
			if (event.isWasDeath()) {
				// player respawned after death, reload stored variables
				Player oldPlayer = event.getOriginal();
				double xp = oldPlayer.getPersistentData().m_128459_(BATTLEXP);
				boolean unlocked = oldPlayer.getPersistentData().m_128471_(POWERS_UNLOCKED);
				boolean gotNinjutsu = oldPlayer.getPersistentData().m_128471_(NATURES_ASSIGNED);
				boolean gotNinjaBonus = oldPlayer.getPersistentData().m_128471_(NINJA_ACHIEVEMENT_BONUS_GRANTED);
				boolean gotStarterNinja = oldPlayer.getPersistentData().m_128471_(START_AS_NINJA_GRANTED);
				// The start-as-ninja flag is carried over in both branches, so applyStartAsNinja
				// does not grant its starter values again after a death.
				if (gotStarterNinja) {
					event.getEntity().getPersistentData().m_128379_(START_AS_NINJA_GRANTED, true);
				}

				if (keepNinjaXp(event.getEntity().m_9236_())) {
					// keep/retrieve stored variables
					event.getEntity().getPersistentData().m_128347_(BATTLEXP, xp);
					if (unlocked) {
						event.getEntity().getPersistentData().m_128379_(POWERS_UNLOCKED, true);
					}
					if (gotNinjutsu) {
						event.getEntity().getPersistentData().m_128379_(NATURES_ASSIGNED, true);
					}
					if (gotNinjaBonus) {
						event.getEntity().getPersistentData().m_128379_(NINJA_ACHIEVEMENT_BONUS_GRANTED, true);
					}
				} else {
					// reset battle exp
					event.getEntity().getPersistentData().m_128347_(BATTLEXP, 0);
					event.getEntity().getPersistentData().m_128473_(POWERS_UNLOCKED);
					// Clearing this flag lets assignBaseNatureAffinities assign two new random
					// natures once the player qualifies again.
					event.getEntity().getPersistentData().m_128473_(NATURES_ASSIGNED);
					// A start-as-ninja player keeps the bonus flag, since that player never gets the bonus.
					event.getEntity().getPersistentData().m_128379_(NINJA_ACHIEVEMENT_BONUS_GRANTED, gotStarterNinja);
				}
				if (event.getEntity() instanceof ServerPlayer sp) syncToClient(sp);
			}
		}

	}

	public static class BattleXpMessage {
		public final double xp;
		public final boolean unlocked;

		public BattleXpMessage(double xp, boolean unlocked) {
			this.xp = xp;
			this.unlocked = unlocked;
		}

		/**
		 * Reads fields in the same order toBytes writes them: the double first, then the boolean.
		 */
		public BattleXpMessage(FriendlyByteBuf buf) {
			this.xp = buf.readDouble();
			this.unlocked = buf.readBoolean();
		}

		public static void toBytes(BattleXpMessage msg, FriendlyByteBuf buf) {
			buf.writeDouble(msg.xp);
			buf.writeBoolean(msg.unlocked);
		}

		public static void handle(BattleXpMessage msg, Supplier<NetworkEvent.Context> ctx) {
			// The client handler runs on the queued work only on the client side; the packet is
			// marked handled right after queuing, before that work runs.
			ctx.get().enqueueWork(() -> {
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
						ClientPacketHandlers.handleBattleXpMessage(msg));
			});
			ctx.get().setPacketHandled(true);
		}
	}

}
