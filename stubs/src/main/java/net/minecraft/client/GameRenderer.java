// Stand-in for Minecraft 1.20.1's GameRenderer: only the members this project calls.
package net.minecraft.client;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    // getMainCamera
    public Camera m_109153_() {
        return mainCamera;
    }
}
