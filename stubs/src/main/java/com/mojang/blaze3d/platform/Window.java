// Stand-in for Minecraft 1.20.1's Window: only the members this project calls.
package com.mojang.blaze3d.platform;

/** A window with a size and no pixels. */
public class Window {
    private final long handle;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(long handle, int guiScaledWidth, int guiScaledHeight) {
        this.handle = handle;
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    // getWindow (the handle)
    public long m_85439_() {
        return handle;
    }

    // getGuiScaledWidth
    public int m_85445_() {
        return guiScaledWidth;
    }

    // getGuiScaledHeight
    public int m_85446_() {
        return guiScaledHeight;
    }

}
