// Stand-in for Minecraft's MobEffect: a status effect kind with a category and colour.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory m_19483_() {
        return category;
    }

    /** Whether this tick (remaining duration, amplifier) applies the effect; plain effects never tick. */
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    /** Applies one tick of the effect to its holder. */
    public void m_6742_(net.minecraft.world.entity.LivingEntity entity, int amplifier) {
    }
}
