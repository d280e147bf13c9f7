/*
 * Collects the outcome of one structure scan: positions of each kind of port, casing counts, two
 * presence flags and every block that fits no role. MultiblockScanner fills the result through the
 * list getters, addCasing, the setters and addInvalidPosition. Callers then read the same object
 * to validate the structure and locate its ports. The invalid getters report only the first
 * offending block, while invalidBlocks exposes them all.
 */
package net.dorvavan.frontierworks.common.multiblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class PortScanResult {
    private final List<BlockPos> energyHatches = new ArrayList<>();
    private final List<BlockPos> energyOutputHatches = new ArrayList<>();
    private final List<BlockPos> inputBuses = new ArrayList<>();
    private final List<BlockPos> outputBuses = new ArrayList<>();
    private final List<BlockPos> fluidInputHatches = new ArrayList<>();
    private final List<BlockPos> fluidOutputHatches = new ArrayList<>();
    private final List<BlockPos> maintenanceHatches = new ArrayList<>();
    private final List<BlockPos> mufflerHatches = new ArrayList<>();
    private final List<InvalidBlock> invalidBlocks = new ArrayList<>();
    private boolean hasMaintenance;
    private boolean hasMuffler;
    private int casingCount;
    private int precisionCasingCount;

    /**
     * Each list getter returns the stored list itself rather than a copy, which is how the scanner
     * adds positions to it.
     */
    public List<BlockPos> energyHatches() {
        return this.energyHatches;
    }

    public List<BlockPos> energyOutputHatches() {
        return this.energyOutputHatches;
    }

    public List<BlockPos> inputBuses() {
        return this.inputBuses;
    }

    public List<BlockPos> outputBuses() {
        return this.outputBuses;
    }

    public List<BlockPos> fluidHatches() {
        // A new list is built on each call, with input hatches first and then output hatches;
        // adding to it does not change this result.
        List<BlockPos> hatches = new ArrayList<>();
        hatches.addAll(this.fluidInputHatches);
        hatches.addAll(this.fluidOutputHatches);
        return hatches;
    }

    public List<BlockPos> fluidInputHatches() {
        return this.fluidInputHatches;
    }

    public List<BlockPos> fluidOutputHatches() {
        return this.fluidOutputHatches;
    }

    public List<BlockPos> maintenanceHatches() {
        return this.maintenanceHatches;
    }

    public List<BlockPos> mufflerHatches() {
        return this.mufflerHatches;
    }

    public boolean hasMaintenance() {
        return this.hasMaintenance;
    }

    public void setHasMaintenance(boolean hasMaintenance) {
        this.hasMaintenance = hasMaintenance;
    }

    public boolean hasMuffler() {
        return this.hasMuffler;
    }

    public void setHasMuffler(boolean hasMuffler) {
        this.hasMuffler = hasMuffler;
    }

    public int casingCount() {
        return this.casingCount;
    }

    /**
     * Every casing raises casingCount, and precision casings also raise precisionCasingCount, so
     * the precision count never exceeds the total.
     */
    public void addCasing(boolean precision) {
        ++this.casingCount;
        if (precision) {
            ++this.precisionCasingCount;
        }

    }

    public int precisionCasingCount() {
        return this.precisionCasingCount;
    }

    public boolean hasInvalidPosition() {
        return !this.invalidBlocks.isEmpty();
    }

    /**
     * Coordinates are box-relative offsets from the scanner, not world positions, and entries are
     * kept in scan order.
     */
    public void addInvalidPosition(int x, int y, int z, ResourceLocation invalidBlockId) {
        this.invalidBlocks.add(new InvalidBlock(x, y, z, invalidBlockId));
    }

    public int invalidX() {
        return this.firstInvalid().x();
    }

    public int invalidY() {
        return this.firstInvalid().y();
    }

    public int invalidZ() {
        return this.firstInvalid().z();
    }

    public ResourceLocation invalidBlockId() {
        return this.firstInvalid().blockId();
    }

    public List<InvalidBlock> invalidBlocks() {
        return this.invalidBlocks;
    }

    private InvalidBlock firstInvalid() {
        // With no invalid blocks, a placeholder at (0,0,0) with a null id is returned, so the
        // invalid getters do not throw on an empty list; callers should check hasInvalidPosition
        // first.
        return this.invalidBlocks.isEmpty() ? new InvalidBlock(0, 0, 0, null) : this.invalidBlocks.get(0);
    }

    /**
     * One block that fits no role: its box-relative offset and its registry id.
     */
    public record InvalidBlock(int x, int y, int z, ResourceLocation blockId) {
    }
}
