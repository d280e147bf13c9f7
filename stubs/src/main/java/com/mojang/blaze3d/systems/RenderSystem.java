// Stand-in for Minecraft 1.20.1's RenderSystem: only the members this project calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** No GPU: the state calls are accepted and do nothing. */
public class RenderSystem {
    // a 70 degree perspective over an 854x480 window, as the game sets it up for the level
    private static final Matrix4f PROJECTION = new Matrix4f().setPerspective((float) Math.toRadians(70.0), 854.0F / 480.0F, 0.05F, 1024.0F);

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }
}
