// Stand-in for Minecraft 1.20.1's RandomSource: only the members this project calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded random source (java.util.Random underneath). */
public interface RandomSource {
    // create(seed)
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int m_188502_() {
                return random.nextInt();
            }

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
        };
    }

    // create
    static RandomSource m_216327_() {
        // The seed mixes the clock with the thread id, whereas Minecraft seeds create() from its
        // own unique-seed generator.
        return m_216335_(System.nanoTime() ^ Thread.currentThread().getId() * 0x9E3779B97F4A7C15L);
    }

    // nextInt
    int m_188502_();

    // nextInt(bound)
    int m_188503_(int bound);

    // nextBoolean
    boolean m_188499_();

    // nextFloat
    float m_188501_();

    // nextDouble
    double m_188500_();
}
