// Stand-in for Minecraft 1.20.1's Mth: only the members this project calls.
package net.minecraft.util;

public class Mth {
    // clamp(int)
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    // clamp(float)
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    // clamp(double)
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    // floor(double)
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    // lerp(double)
    public static double m_14139_(double t, double a, double b) {
        return a + t * (b - a);
    }

    // lerp(float)
    public static float m_14179_(float t, float a, float b) {
        return a + t * (b - a);
    }

    // clampedMap: maps value from [fromA, fromB] to [toA, toB], clamped to the ends
    public static double m_144851_(double value, double fromA, double fromB, double toA, double toB) {
        double t = (value - fromA) / (fromB - fromA);
        return m_14139_(m_14008_(t, 0.0D, 1.0D), toA, toB);
    }

    // sin
    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }
}
