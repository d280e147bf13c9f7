// Stand-in for Minecraft 1.20.1's FluidState: only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid.isEmptyFluid();
    }

    public boolean isSource() {
        return fluid.isSource(this);
    }

    // createLegacyBlock
    public BlockState m_76188_() {
        return fluid.legacyBlock(this);
    }
}
