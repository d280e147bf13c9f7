// Stand-in for Minecraft 1.20.1's Uniform: only the members this project calls.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

/** Keeps the last value set, so a caller can see what it uploaded. */
public class Uniform {
    private final String name;
    private final float[] values = new float[16];

    public Uniform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public float[] values() {
        return values;
    }

    // set(float)
    public void m_5985_(float value) {
        values[0] = value;
    }

    // set(float, float, float)
    public void m_5889_(float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    // set(Matrix4f)
    public void m_5679_(Matrix4f matrix) {
        matrix.get(values);
    }
}
