// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mods spawn.
package net.minecraft.core.particles;

/**
 * These instances are never registered anywhere in this stub, unlike Minecraft, where each
 * constant is registered under its name in the particle type registry.
 */
public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(false) { }; // block
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(false); // smoke
    public static final ParticleType<DustParticleOptions> f_123805_ = new ParticleType<>(false) { }; // dust
    public static final SimpleParticleType f_123766_ = new SimpleParticleType(true); // sweep_attack
    public static final SimpleParticleType f_123796_ = new SimpleParticleType(false); // cloud
    public static final SimpleParticleType f_123807_ = new SimpleParticleType(true); // elder_guardian
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(false); // crit
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(false); // end_rod
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(true); // explosion
    public static final SimpleParticleType f_123755_ = new SimpleParticleType(false); // large_smoke

    private ParticleTypes() {
    }
}
