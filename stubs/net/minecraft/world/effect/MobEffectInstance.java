// Stand-in for Minecraft's MobEffectInstance: an effect with duration and amplifier, ticked by its holder.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    /** Merges a re-applied effect the vanilla way: a higher amplifier wins, a same amplifier keeps the longer time. */
    public boolean m_19558_(MobEffectInstance other) {
        // Vanilla also keeps the weaker effect to resume after the stronger ends; this stub drops
        // it.
        if (other.amplifier > amplifier || other.amplifier == amplifier && other.duration > duration) {
            amplifier = other.amplifier;
            duration = other.duration;
            return true;
        }
        return false;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tickDown() {
        return --duration > 0;
    }

    /** One holder tick: applies the effect when it says so, then counts down; false once it has run out. */
    public boolean tickFor(net.minecraft.world.entity.LivingEntity holder) {
        if (effect.m_6584_(duration, amplifier)) {
            effect.m_6742_(holder, amplifier);
        }
        return tickDown();
    }
}
