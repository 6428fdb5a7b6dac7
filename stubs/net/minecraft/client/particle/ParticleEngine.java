// Stand-in for Minecraft's ParticleEngine: the particle providers by type, and the live particles they made, ticked
// with the client.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine {
    /** How many frames a registered sprite set holds (no particle json is read). */
    private static final int FRAMES = 8;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        /** create */
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** register(type, registration): the provider gets the type's sprite set, frames named after the type's id. */
    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        List<TextureAtlasSprite> frames = new ArrayList<>();
        for (int i = 0; i < FRAMES; i++) {
            frames.add(new TextureAtlasSprite(new ResourceLocation(id.m_135827_(), id.m_135815_() + "_" + i)));
        }
        providers.put(type, registration.m_107419_(new SpriteSet() {
            @Override
            public TextureAtlasSprite m_5819_(int age, int lifetime) {
                // A lifetime of 0 counts as 1 here, where the game's division throws. Age 5 of
                // lifetime 10 picks frame 5*7/10 = 3.
                return frames.get(age * (frames.size() - 1) / Math.max(1, lifetime));
            }

            @Override
            public TextureAtlasSprite m_213979_(RandomSource random) {
                return frames.get(random.m_188503_(frames.size()));
            }
        }));
    }

    /** createParticle: the type's provider builds it and it joins the live particles; null when no provider made one */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double xSpeed,
            double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        Particle particle = provider == null ? null : provider.m_6966_(options, net.minecraft.client.Minecraft.m_91087_().f_91073_, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            // The particle joins at once, while the game queues it until its next tick.
            particles.add(particle);
        }
        return particle;
    }

    /** tick: every live particle ticks; removed ones are dropped */
    public void m_107388_() {
        particles.forEach(Particle::m_5989_);
        particles.removeIf(particle -> !particle.m_107276_());
    }

    public List<Particle> particles() {
        return particles;
    }
}
