// Stand-in for Minecraft 1.20.1's LevelRenderer: only the members this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a box outline as 12 two-vertex lines and gives every position full light; unlike
 * Minecraft, which reads the level's light at the position, the light lookup ignores both of its
 * arguments.
 */
public class LevelRenderer {
    // getLightColor: no light engine, so full block and sky light (15, 15)
    public static int m_109541_(BlockGetter level, BlockPos pos) {
        // The result packs to 0xF000F0, with block light 15 in bits 4–7 and sky light 15 in bits
        // 20–23.
        return 15 << 20 | 15 << 4;
    }

    // renderLineBox: the 12 edges of the box as line segments
    public static void m_109621_(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
                                 float red, float green, float blue, float alpha, float red2, float green2, float blue2) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        float x0 = (float) minX;
        float y0 = (float) minY;
        float z0 = (float) minZ;
        float x1 = (float) maxX;
        float y1 = (float) maxY;
        float z1 = (float) maxZ;
        line(consumer, pose, normal, x0, y0, z0, x1, y0, z0, red, green2, blue2, alpha, 1, 0, 0);
        line(consumer, pose, normal, x0, y0, z0, x0, y1, z0, red2, green, blue2, alpha, 0, 1, 0);
        line(consumer, pose, normal, x0, y0, z0, x0, y0, z1, red2, green2, blue, alpha, 0, 0, 1);
        line(consumer, pose, normal, x1, y0, z0, x1, y1, z0, red, green, blue, alpha, 0, 1, 0);
        line(consumer, pose, normal, x1, y1, z0, x0, y1, z0, red, green, blue, alpha, -1, 0, 0);
        line(consumer, pose, normal, x0, y1, z0, x0, y1, z1, red, green, blue, alpha, 0, 0, 1);
        line(consumer, pose, normal, x0, y1, z1, x0, y0, z1, red, green, blue, alpha, 0, -1, 0);
        line(consumer, pose, normal, x0, y0, z1, x1, y0, z1, red, green, blue, alpha, 1, 0, 0);
        line(consumer, pose, normal, x1, y0, z1, x1, y0, z0, red, green, blue, alpha, 0, 0, -1);
        line(consumer, pose, normal, x0, y1, z1, x1, y1, z1, red, green, blue, alpha, 1, 0, 0);
        line(consumer, pose, normal, x1, y0, z1, x1, y1, z1, red, green, blue, alpha, 0, 1, 0);
        line(consumer, pose, normal, x1, y1, z0, x1, y1, z1, red, green, blue, alpha, 0, 0, 1);
    }

    private static void line(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float xa, float ya, float za, float xb, float yb, float zb,
                             float red, float green, float blue, float alpha, float nx, float ny, float nz) {
        consumer.m_252986_(pose, xa, ya, za).m_85950_(red, green, blue, alpha).m_252939_(normal, nx, ny, nz).m_5752_();
        consumer.m_252986_(pose, xb, yb, zb).m_85950_(red, green, blue, alpha).m_252939_(normal, nx, ny, nz).m_5752_();
    }
}
