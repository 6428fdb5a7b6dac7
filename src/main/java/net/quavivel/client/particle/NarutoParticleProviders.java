/*
 * Registers a client provider for each of quavivel's particle types when the provider registration
 * event fires, giving each type its colour, gravity and base lifetime. register binds a sprite-set
 * factory that builds a StyledParticle for each spawn. The particle keeps the sprite set so that
 * each tick can pick the frame for its current age and lower its alpha as it ages.
 */
package net.quavivel.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.init.ModParticleTypes;

/**
 * Client providers of quavivel's particle types: each type is a sprite that animates through its frames, fades out and
 * drifts with its own colour, gravity and lifetime (combat hits are short bursts, auras rise slowly).
 */
public final class NarutoParticleProviders {
    private NarutoParticleProviders() {
    }

    /**
     * Negative gravity values make the aura and flame types rise, and zero leaves the hit and
     * slash types hovering where they spawn.
     */
    public static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        register(event, ModParticleTypes.NYCOMBAT_IMPACT, 0xFFF2C8, 0.0F, 6);
        register(event, ModParticleTypes.NYCOMBAT_GUARD, 0x9FC8FF, 0.0F, 8);
        register(event, ModParticleTypes.NYCOMBAT_PARRY, 0xFFFFFF, 0.0F, 5);
        register(event, ModParticleTypes.NYCOMBAT_SLASH_BASIC, 0xE8E8E8, 0.0F, 5);
        register(event, ModParticleTypes.NYCOMBAT_SLASH_HEAVY, 0xFFD080, 0.0F, 7);
        register(event, ModParticleTypes.NYCOMBAT_SLASH_LEE, 0x6FD86F, 0.0F, 6);
        register(event, ModParticleTypes.NYCOMBAT_NARUTO_STRIKE, 0xFF9A2E, 0.02F, 8);
        register(event, ModParticleTypes.NYCOMBAT_UCHIHA_SPARK, 0xC02020, 0.1F, 6);
        register(event, ModParticleTypes.NYCOMBAT_MATATABI_AURA, 0x3C7CFF, -0.03F, 20);
        register(event, ModParticleTypes.NYCOMBAT_MATATABI_CLAW, 0x7FB0FF, 0.0F, 6);
        register(event, ModParticleTypes.NYCOMBAT_MATATABI_FLAME, 0x2050FF, -0.06F, 14);
        register(event, ModParticleTypes.SUSANOO_AURA, 0xB070FF, -0.04F, 24);
    }

    private static void register(RegisterParticleProvidersEvent event, RegistryObject<SimpleParticleType> type, int rgb,
            float gravity, int lifetime) {
        // The outer lambda receives the sprite set once, at registration. The inner one runs for
        // each spawn, ignores the options, and passes on the colour, gravity and lifetime captured
        // from this call.
        event.registerSpriteSet(type.get(), sprites -> (options, level, x, y, z, xSpeed, ySpeed, zSpeed) ->
                new StyledParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, rgb, gravity, lifetime));
    }

    /** A sprite particle that plays its frames over its life, fading to nothing. */
    static final class StyledParticle extends TextureSheetParticle {
        private final SpriteSet sprites;

        StyledParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
                SpriteSet sprites, int rgb, float gravity, int lifetime) {
            super(level, x, y, z, xSpeed, ySpeed, zSpeed);
            this.sprites = sprites;
            // A random extra is added, drawn with bound lifetime / 2 + 1, so for lifetime 6 the
            // bound is 4. The +1 keeps the bound at least 1 even for a lifetime of 0 or 1.
            this.f_107225_ = lifetime + f_107223_.m_188503_(lifetime / 2 + 1);
            this.f_107226_ = gravity;
            this.f_172258_ = 0.86F;
            // Unpacks 0xRRGGBB into three 0..1 channels, so 0xFF9A2E gives 1.0, about 0.60 and
            // about 0.18.
            m_107253_((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
            m_108339_(sprites);
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // Alpha falls linearly from 1 at birth to 0 at the end of life, so with lifetime 8 it
            // is 0.75 at age 2. Math.min holds it at 0 if age passes lifetime. The frame is picked
            // again after super ticks so that it follows the new age.
            f_107230_ = 1.0F - Math.min(1.0F, f_107224_ / (float) f_107225_);
            m_108339_(sprites);
        }
    }
}
