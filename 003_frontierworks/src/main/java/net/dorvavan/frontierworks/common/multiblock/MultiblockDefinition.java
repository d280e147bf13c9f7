/*
 * Describes a multiblock's box size, how many ordinary and precision casings it needs, and which
 * blocks count as each kind of casing. MultiblockScanner turns the size into the range of
 * positions it checks. The scanner also asks isCasing and isPrecisionCasing to classify each block
 * it finds.
 */
package net.dorvavan.frontierworks.common.multiblock;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public record MultiblockDefinition(
        String machineName,
        String structureId,
        int width,
        int height,
        int depth,
        int minimumCasings,
        int minimumPrecisionCasings,
        List<Supplier<? extends Block>> casingBlocks,
        List<Supplier<? extends Block>> precisionCasingBlocks) {
    public MultiblockDefinition(String machineName, String structureId, int width, int height, int depth, int minimumCasings, int minimumPrecisionCasings, List<Supplier<? extends Block>> casingBlocks, List<Supplier<? extends Block>> precisionCasingBlocks) {
        // Width and height must be odd so the controller can sit at the exact centre of the front
        // face. Depth must be at least 1 because the scanned rows start at the controller's own
        // layer.
        if (width % 2 != 0 && height % 2 != 0) {
            if (depth < 1) {
                throw new IllegalArgumentException("Frontier Works multiblocks require depth >= 1");
            } else {
                this.machineName = machineName;
                this.structureId = structureId;
                this.width = width;
                this.height = height;
                this.depth = depth;
                this.minimumCasings = minimumCasings;
                this.minimumPrecisionCasings = minimumPrecisionCasings;
                this.casingBlocks = casingBlocks;
                this.precisionCasingBlocks = precisionCasingBlocks;
            }
        } else {
            throw new IllegalArgumentException("Frontier Works multiblocks require odd width and height");
        }
    }

    public int xRadius() {
        // Integer division gives the extent on each side of the centre: a width of 5 yields 2, so
        // x runs from -2 to 2 and covers all five columns.
        return this.width / 2;
    }

    public int yRadius() {
        return this.height / 2;
    }

    public boolean isCasing(Block block) {
        // Precision casings also count as ordinary casings, so a block listed only among the
        // precision casings still satisfies isCasing.
        return matches(this.casingBlocks, block) || this.isPrecisionCasing(block);
    }

    public boolean isPrecisionCasing(Block block) {
        return matches(this.precisionCasingBlocks, block);
    }

    private static boolean matches(List<Supplier<? extends Block>> suppliers, Block block) {
        for (Supplier<? extends Block> supplier : suppliers) {
            // Suppliers are resolved on every check rather than at construction, so the definition
            // can be built before its blocks exist. A match requires the identical block instance.
            if (supplier.get() == block) {
                return true;
            }
        }

        return false;
    }
}
