package net.quavivel.procedure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.network.QuavivelNetwork;

/** Effects one player sees and others do not: per-viewer glowing outlines and the jump-scare face particle. */
public final class ProcedureSync {

	/** Server side of per-viewer glowing: what each viewer sees glowing and for how long; expiry tells the viewer. */
	public static final class ServerGlowState {
		/**
		 * Viewer UUID to (entity id to remaining ticks). A viewer is dropped on logout, when it is
		 * no longer found on the tick, or when none of its glows are left.
		 */
		private static final Map<UUID, Map<Integer, Integer>> GLOWS = new HashMap<>();

		static void start(ServerPlayer viewer, int entityId, int ticks) {
			// A repeat start for the same entity keeps the longer count. For example, 40 left and
			// a new 20 stays at 40.
			GLOWS.computeIfAbsent(viewer.m_20148_(), id -> new HashMap<>()).merge(entityId, ticks, Math::max);
		}

		@SubscribeEvent
		public static void onServerTick(TickEvent.ServerTickEvent event) {
			// Counts down only in the END phase. Without this check, each count would fall by two
			// per server tick.
			if (event.phase != TickEvent.Phase.END) {
				return;
			}
			for (Iterator<Map.Entry<UUID, Map<Integer, Integer>>> viewers = GLOWS.entrySet().iterator(); viewers.hasNext(); ) {
				Map.Entry<UUID, Map<Integer, Integer>> entry = viewers.next();
				ServerPlayer viewer = event.getServer().m_6846_().m_11259_(entry.getKey());
				for (Iterator<Map.Entry<Integer, Integer>> it = entry.getValue().entrySet().iterator(); it.hasNext(); ) {
					Map.Entry<Integer, Integer> glow = it.next();
					glow.setValue(glow.getValue() - 1);
					// When a count reaches zero, a 0-tick SetGlowing goes to the viewer so its
					// client clears the outline.
					if (glow.getValue() <= 0) {
						it.remove();
						if (viewer != null) {
							QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer), new SetGlowing(glow.getKey(), 0));
						}
					}
				}
				// A viewer that cannot be found loses all its glows without any stop packet. Empty
				// viewers are removed so the map does not keep growing.
				if (viewer == null || entry.getValue().isEmpty()) {
					viewers.remove();
				}
			}
		}

		@SubscribeEvent
		public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
			// Logging out drops every glow for that viewer at once.
			GLOWS.remove(event.getEntity().m_20148_());
		}
	}

	/**
	 * Client side of per-viewer glowing: the entities the local player sees glowing, counted down each client tick;
	 * the client entity's glowing flag is set while its count runs and cleared when it ends.
	 */
	public static final class ClientGlowState {
		private static final Map<Integer, Integer> GLOWS = new HashMap<>();

		static void set(int entityId, int ticks) {
			// Zero or less means stop: the entry goes and the flag is cleared right away instead
			// of on the next tick.
			if (ticks <= 0) {
				GLOWS.remove(entityId);
			} else {
				GLOWS.put(entityId, ticks);
			}
			glow(entityId, ticks > 0);
		}

		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			if (event.phase != TickEvent.Phase.END) {
				return;
			}
			for (Iterator<Map.Entry<Integer, Integer>> it = GLOWS.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<Integer, Integer> glow = it.next();
				glow.setValue(glow.getValue() - 1);
				// The entry is removed before the flag is set again, so an expiring entity ends
				// this tick with glowing cleared.
				if (glow.getValue() <= 0) {
					it.remove();
				}
				// Set again each tick, so an entity that comes into view while its count runs glows too.
				glow(glow.getKey(), glow.getValue() > 0);
			}
		}

		private static void glow(int entityId, boolean glowing) {
			Minecraft mc = Minecraft.m_91087_();
			// With no client level, or with the entity not loaded, nothing happens. The next tick
			// tries again while the count runs.
			Entity entity = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(entityId);
			if (entity != null) {
				entity.m_146915_(glowing);
			}
		}
	}

	/** Server to one viewer: the entity glows on that viewer's screen for {@code ticks} (0 stops it). */
	public static class SetGlowing {
		private final int entityId;
		private final int ticks;

		public SetGlowing(int entityId, int ticks) {
			this.entityId = entityId;
			this.ticks = ticks;
		}

		/**
		 * Reads the fields in the order toBytes writes them: entity id, then ticks.
		 */
		public SetGlowing(FriendlyByteBuf buf) {
			this.entityId = buf.readInt();
			this.ticks = buf.readInt();
		}

		public static void send(ServerPlayer viewer, Entity entity, int ticks) {
			// The server records the glow before sending, so its tick can send the matching stop
			// when the count runs out.
			ServerGlowState.start(viewer, entity.m_19879_(), ticks);
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer), new SetGlowing(entity.m_19879_(), ticks));
		}

		public static void toBytes(SetGlowing msg, FriendlyByteBuf buf) {
			buf.writeInt(msg.entityId);
			buf.writeInt(msg.ticks);
		}

		public static void handle(SetGlowing msg, Supplier<NetworkEvent.Context> ctx) {
			// The work runs on the main thread. The client-only call sits behind DistExecutor so a
			// dedicated server never loads client classes.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientGlowState.set(msg.entityId, msg.ticks)));
			ctx.get().setPacketHandled(true);
		}
	}

	/** Server to the target: the caster's face jumps at the target (the elder guardian particle on their screen). */
	public static class MobAppearanceParticle {
		private final int casterId;

		public MobAppearanceParticle(int casterId) {
			this.casterId = casterId;
		}

		public MobAppearanceParticle(FriendlyByteBuf buf) {
			this.casterId = buf.readInt();
		}

		public static void send(ServerPlayer target, int casterId) {
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> target), new MobAppearanceParticle(casterId));
		}

		public static void toBytes(MobAppearanceParticle msg, FriendlyByteBuf buf) {
			buf.writeInt(msg.casterId);
		}

		/**
		 * The particle spawns at the local player's own position with zero velocity.
		 */
		public static void handle(MobAppearanceParticle msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
				Minecraft mc = Minecraft.m_91087_();
				Player player = mc.f_91074_;
				if (player != null && mc.f_91073_ != null) {
					mc.f_91073_.m_7106_(ParticleTypes.f_123807_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 0.0D, 0.0D, 0.0D);
				}
			}));
			ctx.get().setPacketHandled(true);
		}
	}

	private ProcedureSync() {
	}
}
