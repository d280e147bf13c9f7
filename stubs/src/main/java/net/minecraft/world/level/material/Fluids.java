// Stand-in for Minecraft 1.20.1's Fluids: only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
    // EMPTY
    public static final Fluid f_76191_ = register("empty", new Fluid() {
        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            return Blocks.f_50016_.m_49966_();
        }

        @Override
        public boolean isEmptyFluid() {
            return true;
        }
    });
    public static final FlowingFluid WATER = register("water", new VanillaFluid("water"));
    public static final FlowingFluid LAVA = register("lava", new VanillaFluid("lava"));

    private Fluids() {
    }

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, new ResourceLocation("minecraft", id), fluid);
    }

    /** Water and lava: a source that stays put; the level does not spread fluids. */
    private static final class VanillaFluid extends FlowingFluid {
        private final String name;

        private VanillaFluid(String name) {
            this.name = name;
        }

        /**
         * This returns the same fluid, while the real game has separate flowing water and lava
         * fluids, which getFlowing returns.
         */
        @Override
        public Fluid getFlowing() {
            return this;
        }

        @Override
        public Fluid getSource() {
            return this;
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            return (this == WATER ? Blocks.f_49990_ : Blocks.f_49991_).m_49966_();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
