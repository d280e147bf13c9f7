// Stand-in for Minecraft 1.20.1's Fluid: only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this);

    // defaultFluidState
    public final FluidState m_76145_() {
        return defaultState;
    }

    // The block state that holds this fluid in the world.
    protected abstract BlockState createLegacyBlock(FluidState state);

    // isSame
    public boolean m_6212_(Fluid fluid) {
        return fluid == this;
    }

    public boolean isSource(FluidState state) {
        return false;
    }

    public boolean isEmptyFluid() {
        return false;
    }

    BlockState legacyBlock(FluidState state) {
        return createLegacyBlock(state);
    }
}
