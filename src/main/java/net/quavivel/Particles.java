package net.quavivel;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModParticleTypes;

/** Cosmetic, client-only particles with a colour, size, lifetime and light level carried in their options. */
public final class Particles {
	/**
	 * A new kind also needs a case in Options.m_6012_, since that switch has no default.
	 */
	public enum Types {
		SUSANOO_AURA
	}

	/** The options a cosmetic particle is spawned with; its particle type is the registered one of its kind. */
	public record Options(Types type, int argb, int scale, int lifetime, int light) implements ParticleOptions {
		@Override
		public ParticleType<?> m_6012_() {
			return switch (type) {
				case SUSANOO_AURA -> ModParticleTypes.SUSANOO_AURA.get();
			};
		}
	}

	/**
	 * Spawns {@code count} particles spread by (dx, dy, dz) around (x, y, z), each moving with (vx, vy, vz). Only a
	 * client level shows cosmetics; on the server this does nothing.
	 */
	public static void spawnParticleCosmetic(Level level, Types type, double x, double y, double z, int count,
			double dx, double dy, double dz, double vx, double vy, double vz, int argb, int scale, int lifetime, int light) {
		if (!level.m_5776_()) {
			return;
		}
		Options options = new Options(type, argb, scale, lifetime, light);
		// A count of 0 or less spawns nothing.
		for (int i = 0; i < count; i++) {
			// (r * 2 - 1) * dx maps a draw r = 0.75 with dx = 0.4 to an offset of +0.2. A spread
			// of 0 puts every particle on that axis at the centre.
			level.m_7106_(options,
					x + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * dx,
					y + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * dy,
					z + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * dz,
					vx, vy, vz);
		}
	}

	private Particles() {
	}
}
