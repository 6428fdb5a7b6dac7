// Stand-in for Minecraft's Particle: a client-side point with velocity, colour and a lifetime, moved each tick
// (no collision; nothing is drawn).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    protected boolean f_107220_;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    /** friction: the share of velocity kept each tick */
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this(level, x, y, z);
        // The speeds are used as given; the game's constructor adds random spread and rescales
        // them.
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
    }

    /** tick: ages, falls by gravity, moves and slows; removed when its lifetime is over */
    public void m_5989_() {
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        // Unlike the game, no previous position is kept and there is no slowdown on the ground.
        f_107216_ -= 0.04D * f_107226_;
        f_107212_ += f_107215_;
        f_107213_ += f_107216_;
        f_107214_ += f_107217_;
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
    }

    /** remove */
    public void m_107274_() {
        f_107220_ = true;
    }

    /** isAlive */
    public boolean m_107276_() {
        return !f_107220_;
    }

    /** setColor */
    public void m_107253_(float red, float green, float blue) {
        f_107227_ = red;
        f_107228_ = green;
        f_107229_ = blue;
    }
}
