// Stand-in for Minecraft 1.20.1's BlockEntityRendererProvider: only the members this project calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    // create
    BlockEntityRenderer<T> m_173570_(Context context);

    /** What a renderer is built with; the project's renderers take nothing from it. */
    class Context {
        public Context() {
        }
    }
}
