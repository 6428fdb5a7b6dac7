package net.quavivel.procedure;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.network.QuavivelNetwork;

/** Camera shake on heavy impacts: the server tells the players involved, their clients jolt the view. */
public final class ProcedureCameraShake {
	/** Sends a shake of the given length and strength to the attacker and the target, when they are players. */
	public static void sendCombatImpact(LivingEntity actor, LivingEntity target, int ticks, float intensity) {
		// Both get the same shake. When actor and target are the same player it arrives twice, and
		// start merges the two into one.
		for (LivingEntity entity : new LivingEntity[] {actor, target}) {
			if (entity instanceof ServerPlayer player) {
				QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ShakeMessage(ticks, intensity));
			}
		}
	}

	public static class ShakeMessage {
		private final int ticks;
		private final float intensity;

		public ShakeMessage(int ticks, float intensity) {
			// The buffer constructor runs through here too, so received negatives are clamped to
			// 0.
			this.ticks = Math.max(0, ticks);
			this.intensity = Math.max(0.0F, intensity);
		}

		public ShakeMessage(FriendlyByteBuf buf) {
			this(buf.m_130242_(), buf.readFloat());
		}

		public static void toBytes(ShakeMessage message, FriendlyByteBuf buf) {
			buf.m_130130_(message.ticks);
			buf.writeFloat(message.intensity);
		}

		public static void handle(ShakeMessage message, Supplier<NetworkEvent.Context> ctx) {
			// DistExecutor keeps the client-only ClientHooks from loading on a dedicated server.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
					() -> () -> ClientHooks.start(message.ticks, message.intensity)));
			ctx.get().setPacketHandled(true);
		}
	}

	/**
	 * Client side: while a shake runs, the view is jolted by a decaying, alternating offset each
	 * tick; the previous offset is taken back first, so the view ends where it started.
	 */
	@OnlyIn(Dist.CLIENT)
	public static final class ClientHooks {
		private static int remaining;
		private static int total;
		private static float intensity;
		private static float appliedYaw;
		private static float appliedPitch;

		static void start(int ticks, float strength) {
			// Zero-length or zero-strength shakes are dropped, so they cannot reset anything.
			if (ticks <= 0 || strength <= 0.0F) {
				return;
			}
			// Overlapping shakes merge by taking the larger of each value, so a new one never
			// shortens or weakens one in progress. With 10 ticks left of 20, a new 5-tick shake
			// leaves 10 of 20, and a new 30-tick shake makes it 30 of 30. total never drops below
			// remaining, so fade stays at most 1.
			remaining = Math.max(remaining, ticks);
			total = Math.max(total, remaining);
			intensity = Math.max(intensity, strength);
		}

		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			LocalPlayer player = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().f_91074_;
			// Runs once per tick, at END. It keeps running after the shake ends while an offset is
			// still applied, so the last jolt is taken back.
			if (event.phase != TickEvent.Phase.END || player == null || (remaining <= 0 && appliedYaw == 0.0F && appliedPitch == 0.0F)) {
				return;
			}
			float yaw = 0.0F;
			float pitch = 0.0F;
			if (remaining > 0) {
				// With intensity 1 and total 10, tick 10 turns the view +2.0 yaw and -1.2 pitch,
				// and tick 9 turns it -1.8 and +1.08: the offset alternates and shrinks.
				float fade = remaining / (float) Math.max(1, total);
				float sign = remaining % 2 == 0 ? 1.0F : -1.0F;
				yaw = sign * intensity * 2.0F * fade;
				pitch = -sign * intensity * 1.2F * fade;
				remaining--;
			} else {
				// This tick applies no new offset. Resetting total and intensity makes the next
				// shake start from its own values.
				total = 0;
				intensity = 0.0F;
			}
			// Undoing the old offset and adding the new one happen in one set, so any turning the
			// player does during the shake is kept; only the shake's own share is taken back.
			player.m_146922_(player.m_146908_() - appliedYaw + yaw);
			player.m_146926_(player.m_146909_() - appliedPitch + pitch);
			appliedYaw = yaw;
			appliedPitch = pitch;
		}

		private ClientHooks() {
		}
	}

	private ProcedureCameraShake() {
	}
}
