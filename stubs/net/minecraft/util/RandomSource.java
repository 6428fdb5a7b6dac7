// Stand-in for Minecraft's RandomSource: random number source, backed here by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create(): unseeded source. */
    static RandomSource m_216327_() {
        return wrap(new Random());
    }

    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        return wrap(new Random(seed));
    }

    private static RandomSource wrap(Random random) {
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public boolean m_188499_() {
                return random.nextBoolean();
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public long m_188505_() {
                return random.nextLong();
            }
        };
    }

    /** nextInt(bound): uniform in [0, bound). */
    int m_188503_(int bound);

    /** nextBoolean */
    boolean m_188499_();

    /** nextFloat: uniform in [0, 1). */
    float m_188501_();

    /** nextDouble: uniform in [0, 1). */
    double m_188500_();

    /** nextLong */
    long m_188505_();

    /** triangle(mean, deviation): mean plus the difference of two uniform draws scaled by the deviation. */
    default double m_216328_(double mean, double deviation) {
        return mean + deviation * (m_188500_() - m_188500_());
    }
}
