/*
 * Holds mod-wide static values, string key names, and two SavedData containers that the server
 * stores and mirrors to clients. MapVariables is reached through the m_7654_ chain and broadcast
 * to every player, while WorldVariables is fetched from the level's own m_8895_ and sent only to
 * players in that dimension. Both sync by calling m_77762_ and sending a WorldSavedDataSyncMessage
 * whose type selects the container. On the client, the message handler replaces clientMap or
 * clientWorld, which get returns on any level that is not a ServerLevel.
 */
package net.quavivel.core;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.network.QuavivelNetwork;

public class QuavivelVariables {
	public static class EventBusSubscriber {
	}

	public static double world_tick = 0;

	public static double DeathAnimation_slowDust = 200;

	public static final String BATTLEXP = "battle_experience";
	public static final String RINNESHARINGAN_ACTIVATED = "RinneSharinganActivated";
	public static final String InvulnerableTime = "invulnerableTime";
	public static final String DeathAnimationTime = "deathAnimationTime";
	public static final String noClipFlag = "noClipFlag";
	public static final String FirstGotNinjutsu = "FirstGotNinjutsuFlag";
	public static final String JinchurikiTailsTag = "JinchurikiTails";
	public static final String JinchurikiBijuuTypeTag = "JinchurikiBijuuType";
	public static final String MostRecentWornDojutsuTime = "mostRecentlyHadAnyDojutsu";
	public static final String JutsuKey2Pressed = "JutsuKey2Pressed";
	public static final String forceBowPose = "ForceBipedBowPose";
	public static final String tenseiganEvolvedTime = "TenseiganEvolvedTime";
	public static final String tempDisableAI = "temporaryDisableAI";

	public static class MapVariables extends SavedData {
		public static final String DATA_NAME = "quavivel_mapvars";

		/**
		 * Calls m_77762_ before sending, then pushes the current contents as a type-0 message to
		 * all players through PacketDistributor.ALL.
		 */
		public void syncData(Level world) {
			this.m_77762_();
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new WorldSavedDataSyncMessage(0, this));
		}

		/**
		 * Builds a fresh instance and hands it the tag through read; the server storage lookup and
		 * the client handler both use it.
		 */
		public static MapVariables load(CompoundTag tag) {
			MapVariables data = new MapVariables();
			data.read(tag);
			return data;
		}

		public void read(CompoundTag nbt) {
		}

		public CompoundTag m_7176_(CompoundTag nbt) {
			return nbt;
		}

		/**
		 * On a server level, m_164861_ receives load, the no-argument constructor and DATA_NAME,
		 * reached through the m_7654_ chain rather than the level's own storage. Any other level
		 * gets the client copy.
		 */
		public static MapVariables get(Level world) {
			if (world instanceof ServerLevel level) {
				return level.m_7654_().m_129783_().m_8895_().m_164861_(MapVariables::load, MapVariables::new, DATA_NAME);
			} else {
				return clientMap;
			}
		}
	}

	public static class WorldSavedDataSyncMessage {
		public final int type;
		public final CompoundTag data;

		/**
		 * Type 0 casts data to MapVariables and every other type casts it to WorldVariables, so a
		 * type that does not match the passed object throws ClassCastException.
		 */
		public WorldSavedDataSyncMessage(int type, SavedData data) {
			this.type = type;
			this.data = type == 0 ? ((MapVariables) data).m_7176_(new CompoundTag()) : ((WorldVariables) data).m_7176_(new CompoundTag());
		}

		/**
		 * Reads the fields in the same order toBytes writes them: the int first, then the tag.
		 */
		public WorldSavedDataSyncMessage(FriendlyByteBuf buffer) {
			this.type = buffer.readInt();
			this.data = buffer.m_130260_();
		}

		public static void toBytes(WorldSavedDataSyncMessage message, FriendlyByteBuf buffer) {
			buffer.writeInt(message.type);
			buffer.m_130079_(message.data);
		}

		public static void handle(WorldSavedDataSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// Forge runs the queued work on the main thread, so the client copies are replaced
			// there rather than on the network thread. Any type other than 0 replaces clientWorld.
			context.enqueueWork(() -> {
				if (message.type == 0)
					clientMap = MapVariables.load(message.data);
				else
					clientWorld = WorldVariables.load(message.data);
			});
			// The packet is marked handled right away, before the queued work runs.
			context.setPacketHandled(true);
		}
	}

	/**
	 * Both start as empty instances, so client-side get calls return an object before the first
	 * sync arrives.
	 */
	public static MapVariables clientMap = new MapVariables();
	public static WorldVariables clientWorld = new WorldVariables();

	public static class WorldVariables extends SavedData {
		public static final String DATA_NAME = "quavivel_worldvars";

		/**
		 * m_77762_ is called even on a client level, but the message is sent only from a
		 * ServerLevel, and then only to players in that level's dimension via
		 * PacketDistributor.DIMENSION.
		 */
		public void syncData(Level world) {
			this.m_77762_();
			if (!(world instanceof ServerLevel level))
				return;
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.DIMENSION.with(level::m_46472_), new WorldSavedDataSyncMessage(1, this));
		}

		public static WorldVariables load(CompoundTag tag) {
			WorldVariables data = new WorldVariables();
			data.read(tag);
			return data;
		}

		public void read(CompoundTag nbt) {
		}

		public CompoundTag m_7176_(CompoundTag nbt) {
			return nbt;
		}

		/**
		 * Unlike MapVariables.get, the lookup uses this level's m_8895_ directly.
		 */
		public static WorldVariables get(Level world) {
			if (world instanceof ServerLevel level) {
				return level.m_8895_().m_164861_(WorldVariables::load, WorldVariables::new, DATA_NAME);
			} else {
				return clientWorld;
			}
		}
	}
}
