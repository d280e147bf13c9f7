// Stand-in for Thermal's crude oil: the fluid (with its type and liquid block) that the oil world and the oil pump
// look up as thermal:crude_oil. The host registers it with the other registry entries.
package thermal;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;

public final class CrudeOil {
    private static FlowingFluid fluid;
    private static LiquidBlock block;

    private CrudeOil() {
    }

    public static void register() {
        FluidType type = new FluidType(FluidType.Properties.create().descriptionId("fluid.thermal.crude_oil"));
        ForgeFlowingFluid.Properties properties = new ForgeFlowingFluid.Properties(() -> type, () -> fluid, () -> fluid)
                .block(() -> block);
        fluid = new ForgeFlowingFluid.Source(properties);
        block = new LiquidBlock(() -> fluid, BlockBehaviour.Properties.m_284310_());
        ResourceLocation id = new ResourceLocation("thermal", "crude_oil");
        Registry.register(BuiltInRegistries.FLUID, id, fluid);
        Registry.register(BuiltInRegistries.f_256975_, id, block);
    }
}
