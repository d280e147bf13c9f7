// Stand-in for Minecraft 1.20.1's ItemBlockRenderTypes (Forge's setRenderLayer): only the members this project calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/** Remembers the render layer each block and fluid was given. */
public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> BLOCK_LAYERS = new HashMap<>();
    private static final Map<Fluid, RenderType> FLUID_LAYERS = new HashMap<>();

    public static synchronized void setRenderLayer(Block block, RenderType type) {
        BLOCK_LAYERS.put(block, type);
    }

    public static synchronized void setRenderLayer(Fluid fluid, RenderType type) {
        FLUID_LAYERS.put(fluid, type);
    }

    /** Host: the layer set for a block, or null. */
    public static synchronized RenderType layerOf(Block block) {
        return BLOCK_LAYERS.get(block);
    }

    /** Host: the layer set for a fluid, or null. */
    public static synchronized RenderType layerOf(Fluid fluid) {
        return FLUID_LAYERS.get(fluid);
    }
}
