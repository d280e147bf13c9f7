/*
 * Walks every position of a definition's box around a controller and sorts each block into a
 * PortScanResult. Casings are counted. Known hatch and bus blocks have their positions recorded in
 * the matching list. Maintenance and muffler hatches also set a flag. Any other block is logged as
 * invalid together with its box-relative coordinates. The caller receives the filled result and
 * decides from it whether the structure is complete.
 */
package net.dorvavan.frontierworks.common.multiblock;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class MultiblockScanner {
    private MultiblockScanner() {
    }

    public static PortScanResult scan(Level level, BlockPos controllerPos, Direction facing, MultiblockDefinition definition) {
        PortScanResult result = new PortScanResult();
        // The box is laid out relative to the controller's facing, using the local directions
        // named back and right, so a rotated controller scans a rotated box.
        Direction back = facing.m_122424_();
        Direction right = facing.m_122427_();

        // x and y are centred on the controller while z starts at 0 and runs away from the front.
        // A 3x3x3 definition therefore visits 27 positions, with the controller at (0,0,0).
        for(int x = -definition.xRadius(); x <= definition.xRadius(); ++x) {
            for(int y = -definition.yRadius(); y <= definition.yRadius(); ++y) {
                for(int z = 0; z < definition.depth(); ++z) {
                    BlockPos checkPos = controllerPos.m_5484_(right, x).m_6630_(y).m_5484_(back, z);
                    // The controller's own position is skipped, so a 3x3x3 box reports at most 26
                    // classified blocks.
                    if (!checkPos.equals(controllerPos)) {
                        BlockState state = level.m_8055_(checkPos);
                        Block block = state.m_60734_();
                        // Casings are tested before any hatch, and a precision casing raises both
                        // counters, for example 20 casings of which 4 are precision give
                        // casingCount 20 and precisionCasingCount 4.
                        if (definition.isCasing(block)) {
                            result.addCasing(definition.isPrecisionCasing(block));
                        } else if (block == FWContent.ENERGY_INPUT_HATCH.get()) {
                            result.energyHatches().add(checkPos);
                        } else if (block == FWContent.ENERGY_OUTPUT_HATCH.get()) {
                            result.energyOutputHatches().add(checkPos);
                        } else if (block == FWContent.ITEM_INPUT_BUS.get()) {
                            result.inputBuses().add(checkPos);
                        } else if (block == FWContent.ITEM_OUTPUT_BUS.get()) {
                            result.outputBuses().add(checkPos);
                        } else if (block == FWContent.FLUID_INPUT_HATCH.get()) {
                            result.fluidInputHatches().add(checkPos);
                        } else if (block == FWContent.FLUID_OUTPUT_HATCH.get()) {
                            result.fluidOutputHatches().add(checkPos);
                        } else if (block == FWContent.MAINTENANCE_HATCH.get()) {
                            // A maintenance hatch both sets the flag and records its position, so
                            // hasMaintenance and a non-empty maintenanceHatches list go together.
                            result.setHasMaintenance(true);
                            result.maintenanceHatches().add(checkPos);
                        } else if (block == FWContent.MUFFLER_HATCH.get()) {
                            result.setHasMuffler(true);
                            result.mufflerHatches().add(checkPos);
                        } else {
                            // A block with no registry key falls back to the key of
                            // Blocks.f_50016_, so every logged invalid entry carries a non-null
                            // id.
                            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
                            result.addInvalidPosition(x, y, z, id == null ? ForgeRegistries.BLOCKS.getKey(Blocks.f_50016_) : id);
                            continue;
                        }

                        if (block instanceof FrontierMachineBlock) {
                            continue;
                        }
                    }
                }
            }
        }

        return result;
    }
}
