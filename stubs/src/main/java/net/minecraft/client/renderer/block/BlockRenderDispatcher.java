// Stand-in for Minecraft 1.20.1's BlockRenderDispatcher: only the members this project calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Block models are not loaded, so a single block draws nothing. */
public class BlockRenderDispatcher {
    // renderSingleBlock
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
    }
}
