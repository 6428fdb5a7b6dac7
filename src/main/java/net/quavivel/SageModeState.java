/*
 * Carries a player's active sage mode type from the server to that player's client. sync reads the
 * type through getActiveType and sends it in a SyncMessage to that one player only; on arrival the
 * client writes it into the local player's persistent data under ItemSenjutsu.SAGE_MODE_KEY.
 */
package net.quavivel;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.network.QuavivelNetwork;

/**
 * Which sage mode a player is in, as the senjutsu item keeps it on the player. The server hands it to the player's
 * client with {@link #sync}, so client code (SageModeVisuals) reads the same value.
 */
public final class SageModeState {
	public static ItemSenjutsu.Type getActiveType(Player player) {
		// A null player short-circuits to NONE without consulting ItemSenjutsu.
		return player == null ? ItemSenjutsu.Type.NONE : ItemSenjutsu.getActiveType(player);
	}

	public static void sync(ServerPlayer player) {
		QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new SyncMessage(getActiveType(player)));
	}

	public static class SyncMessage {
		private final ItemSenjutsu.Type type;

		SyncMessage(ItemSenjutsu.Type type) {
			this.type = type;
		}

		/**
		 * Must read the buffer in the same order and form that toBytes writes; the type is the
		 * message's only content.
		 */
		public SyncMessage(FriendlyByteBuf buf) {
			this.type = buf.m_130066_(ItemSenjutsu.Type.class);
		}

		public static void toBytes(SyncMessage msg, FriendlyByteBuf buf) {
			buf.m_130068_(msg.type);
		}

		public static void handle(SyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
			// The work is queued for the main thread and runs only on the client dist; with no
			// local player yet, the update is dropped.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
				Player player = Minecraft.m_91087_().f_91074_;
				if (player == null) {
					return;
				}
				// Only a non-NONE type is stored, as its enum name; NONE goes through a separate
				// call on the same key.
				if (msg.type == ItemSenjutsu.Type.NONE) {
					player.getPersistentData().m_128473_(ItemSenjutsu.SAGE_MODE_KEY);
				} else {
					player.getPersistentData().m_128359_(ItemSenjutsu.SAGE_MODE_KEY, msg.type.name());
				}
			}));
			ctx.get().setPacketHandled(true);
		}
	}

	private SageModeState() {
	}
}
