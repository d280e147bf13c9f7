// Stand-in for Minecraft 1.20.1's RenderTarget: only the members this project calls.
package com.mojang.blaze3d.pipeline;

/** A frame buffer with a size and texture ids, without GPU memory. */
public abstract class RenderTarget {
    private static int nextTextureId = 1;

    // width
    public int f_83915_;
    // height
    public int f_83916_;
    public final boolean useDepth;
    private int depthTextureId = -1;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    // resize
    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = width;
        this.f_83916_ = height;
        this.depthTextureId = useDepth ? nextTextureId++ : -1;
    }

    // getDepthTextureId
    public int m_83980_() {
        return depthTextureId;
    }

    // copyDepthFrom
    public void m_83945_(RenderTarget other) {
    }

    // bindWrite
    public void m_83947_(boolean setViewport) {
    }
}
