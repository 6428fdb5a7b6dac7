package net.quavivel;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.network.QuavivelNetwork;

/**
 * Chakra pools. The amount lives in the entity's persistent data under "ChakraPathwaySystem" (inside the
 * "PlayerPersisted" compound when that copy exists, as PlayerTracker reads it); a player's maximum follows battle XP.
 */
public final class Chakra {
	/**
	 * Both the root persistent data and the PlayerPersisted compound use this key; store() picks
	 * which one holds it.
	 */
	public static final String DATA_KEY = "ChakraPathwaySystem";
	public static final String PERSISTED_KEY = "PlayerPersisted";
	/** Chakra of a non-player pool with no stored amount. */
	private static final double DEFAULT_MOB_CHAKRA = 100.0D;

	public static Pathway pathway(Entity entity) {
		return new Pathway(entity);
	}

	/** Raises the stored amount to at least {@code min} and syncs the pool. */
	public static void ensureMinimumStoredAmount(ServerPlayer player, double min) {
		Pathway pathway = pathway(player);
		if (pathway.getAmount() < min) {
			pathway.setAmount(min);
		}
		// Syncs even when the amount was already high enough, so the client always gets the
		// current amount and maximum.
		forceSyncToClient(player);
	}

	public static void forceSyncToClient(ServerPlayer player) {
		Pathway pathway = pathway(player);
		QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
				new ChakraSyncMessage(pathway.getAmount(), pathway.getMax()));
	}

	public static final class Pathway {
		private final Entity entity;

		private Pathway(Entity entity) {
			this.entity = entity;
		}

		private CompoundTag store() {
			CompoundTag persistent = entity.getPersistentData();
			// Reads and writes follow the same choice: the PlayerPersisted copy is used only once
			// it already holds DATA_KEY. Until then both go to the root data, so writes here never
			// add the key to it.
			if (persistent.m_128425_(PERSISTED_KEY, 10) && persistent.m_128469_(PERSISTED_KEY).m_128425_(DATA_KEY, 99)) {
				return persistent.m_128469_(PERSISTED_KEY);
			}
			return persistent;
		}

		public double getMax() {
			if (entity instanceof Player player) {
				return ModConfig.getPlayerMaxChakraFromBattleXp(PlayerTracker.getBattleXp(player));
			}
			return DEFAULT_MOB_CHAKRA;
		}

		/** Stored chakra; a pool that was never written starts full. */
		public double getAmount() {
			CompoundTag store = store();
			// An unwritten pool reads as getMax(), which for a player moves with battle XP until
			// the first write.
			return store.m_128425_(DATA_KEY, 99) ? store.m_128459_(DATA_KEY) : getMax();
		}

		public void setAmount(double amount) {
			// Negative amounts are stored as 0. Amounts above getMax() are kept as given.
			store().m_128347_(DATA_KEY, Math.max(0.0D, amount));
		}

		/** Takes {@code amount} if the pool holds it; otherwise drains it to zero. Returns whether it was enough. */
		public boolean consume(double amount) {
			double current = getAmount();
			boolean enough = current >= amount;
			// Example: 30 held and 50 asked leaves 0 stored and returns false.
			setAmount(enough ? current - amount : 0.0D);
			// Only a server player is synced; other entities just change their stored value.
			if (entity instanceof ServerPlayer player) {
				forceSyncToClient(player);
			}
			return enough;
		}
	}

	/** Server to client: the player's chakra amount and maximum. */
	public static class ChakraSyncMessage {
		public final double amount;
		public final double max;

		public ChakraSyncMessage(double amount, double max) {
			this.amount = amount;
			this.max = max;
		}

		/**
		 * Read order must match toBytes: amount, then max.
		 */
		public ChakraSyncMessage(FriendlyByteBuf buf) {
			this.amount = buf.readDouble();
			this.max = buf.readDouble();
		}

		public static void toBytes(ChakraSyncMessage msg, FriendlyByteBuf buf) {
			buf.writeDouble(msg.amount);
			buf.writeDouble(msg.max);
		}

		public static void handle(ChakraSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
				Player player = Minecraft.m_91087_().f_91074_;
				if (player != null) {
					pathway(player).setAmount(msg.amount);
				}
			}));
			ctx.get().setPacketHandled(true);
		}
	}

	private Chakra() {
	}
}
