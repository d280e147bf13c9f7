// Stand-in for Minecraft 1.20.1's Camera: only the members this project calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Where the view is: the client places it at the local player's eyes with the player's yaw and pitch. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    /** Host: places the camera at a position with a pitch (xRot) and yaw (yRot) in degrees. */
    public void setPose(Vec3 position, float xRot, float yRot) {
        this.position = position;
        this.xRot = xRot;
        this.yRot = yRot;
        this.rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }

    // getPosition
    public Vec3 m_90583_() {
        return position;
    }

    // rotation
    public Quaternionf m_253121_() {
        return rotation;
    }

    // getXRot
    public float m_90589_() {
        return xRot;
    }

    // getYRot
    public float m_90590_() {
        return yRot;
    }
}
