/*
 * Client particle whose colour, alpha and size are all driven by one life fraction, age divided by
 * lifetime. Each Style enum constant supplies a start colour, an end colour and a gravity value.
 * provider builds one factory per Style, so every particle of a registered type shares that style.
 * The constructor sets the look for age zero, and each tick recomputes it.
 */
package com.sysalix.voidscythe.v6.vfx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The expansion's technique particles: each style blends from its core colour to its edge colour over the
 * particle's life while it fades, shrinks and drifts to a stop, stepping through its sprite frames.
 */
public class DonorParticle extends TextureSheetParticle {
    public enum Style {
        BLUE_WHITE(0.25F, 0.55F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F),
        RED_BLACK(1.0F, 0.12F, 0.08F, 0.05F, 0.0F, 0.0F, 0.0F),
        BLACK(0.06F, 0.06F, 0.08F, 0.0F, 0.0F, 0.0F, 0.0F),
        VOID_SHADOW(0.3F, 0.1F, 0.45F, 0.02F, 0.0F, 0.05F, -0.02F);

        /**
         * RGB triples, with channels from 0 to 1. core is the colour at birth and edge is the
         * colour at the end of life.
         */
        final float[] core;
        final float[] edge;
        /** Gravity: a shadow rises slowly, the rest float. */
        final float gravity;

        Style(float r0, float g0, float b0, float r1, float g1, float b1, float gravity) {
            this.core = new float[] {r0, g0, b0};
            this.edge = new float[] {r1, g1, b1};
            this.gravity = gravity;
        }
    }

    private final SpriteSet sprites;
    private final Style style;
    private final float startSize;

    DonorParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites, Style style) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        this.style = style;
        // Lifetime is 16 plus a random offset below 12, so each particle lasts 16 to 27 ticks.
        this.f_107225_ = 16 + f_107223_.m_188503_(12);
        this.f_107226_ = style.gravity;
        // This 0.9 setting is what makes the drift die away instead of keeping a constant speed.
        this.f_172258_ = 0.9F;
        // The start size is 1.5 times the default quad size. It is stored so the shrink in the
        // tick always scales from that fixed start, not from the size of the previous tick.
        this.startSize = f_107663_ * 1.5F;
        this.f_107663_ = startSize;
        // Colouring and sprite selection run here as well, so the first frame shows the core
        // colour and the sprite for age 0.
        applyColour();
        m_108339_(sprites);
    }

    public static ParticleProvider<SimpleParticleType> provider(SpriteSet sprites, Style style) {
        return (type, level, x, y, z, xSpeed, ySpeed, zSpeed) ->
                new DonorParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, style);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // The life fraction is clamped at 1 so colour, alpha and size never pass their end values.
        // At age 8 of 16 it is 0.5, giving alpha 0.5 and a size of 0.7 times the start.
        float life = Math.min(1.0F, f_107224_ / (float) f_107225_);
        f_107230_ = 1.0F - life;
        // The particle shrinks linearly to 40% of its start size at end of life.
        f_107663_ = startSize * (1.0F - 0.6F * life);
        applyColour();
        m_108339_(sprites);
    }

    private void applyColour() {
        float life = Math.min(1.0F, f_107224_ / (float) f_107225_);
        // Linear blend per channel. For BLUE_WHITE the red channel goes from 0.25 to 1.0, so at
        // half life it is 0.625.
        m_107253_(style.core[0] + (style.edge[0] - style.core[0]) * life,
                style.core[1] + (style.edge[1] - style.core[1]) * life,
                style.core[2] + (style.edge[2] - style.core[2]) * life);
    }
}
