// Stand-in for Minecraft 1.20.1's BufferUploader: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static int drawCalls;

    // drawWithShader: no GPU, only counts the draw
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawCalls++;
    }

    public static int drawCalls() {
        return drawCalls;
    }
}
