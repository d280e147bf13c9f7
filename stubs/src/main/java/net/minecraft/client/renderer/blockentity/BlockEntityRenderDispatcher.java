// Stand-in for Minecraft 1.20.1's BlockEntityRenderDispatcher: only the members this project calls.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Finds the renderer for a block entity and calls it, relative to the camera. */
public class BlockEntityRenderDispatcher {
    private Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();

    /** Host: (re)builds the renderers from the registered providers, as a resource reload does. */
    public void reload() {
        renderers = BlockEntityRenderers.createRenderers(new BlockEntityRendererProvider.Context());
    }

    // getRenderer
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_());
    }

    /**
     * Host: renders one block entity when it has a renderer and is within its view distance of the
     * camera (or renders off screen). Returns whether the renderer was called.
     */
    public <E extends BlockEntity> boolean render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 camera) {
        BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
        if (renderer == null) {
            return false;
        }
        double dx = blockEntity.m_58899_().m_123341_() + 0.5 - camera.f_82479_;
        double dy = blockEntity.m_58899_().m_123342_() + 0.5 - camera.f_82480_;
        double dz = blockEntity.m_58899_().m_123343_() + 0.5 - camera.f_82481_;
        double range = renderer.m_142163_();
        if (!renderer.m_5932_(blockEntity) && dx * dx + dy * dy + dz * dz > range * range) {
            return false;
        }
        poseStack.m_85836_();
        poseStack.m_85837_(dx - 0.5, dy - 0.5, dz - 0.5);
        int light = blockEntity.m_58904_() == null ? 15 << 20 | 15 << 4 : LevelRenderer.m_109541_(blockEntity.m_58904_(), blockEntity.m_58899_());
        renderer.m_6922_(blockEntity, partialTick, poseStack, bufferSource, light, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        return true;
    }
}
