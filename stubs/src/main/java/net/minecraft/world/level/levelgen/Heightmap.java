// Stand-in for Minecraft 1.20.1's Heightmap: only the members this project calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    private Heightmap() {
    }

    /** Which blocks count as the top of a column. */
    public enum Types {
        WORLD_SURFACE(state -> !state.m_60795_()),
        MOTION_BLOCKING(Types::blocksMotionOrFluid),
        MOTION_BLOCKING_NO_LEAVES(Types::blocksMotionOrFluid);

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public boolean counts(BlockState state) {
            return opaque.test(state);
        }

        private static boolean blocksMotionOrFluid(BlockState state) {
            return state.m_60734_().blocksMotion() || !state.getFluidState().isEmpty();
        }
    }
}
