/*
 * Runs a powered pump that lowers a hose, one block per interval, until the hose locks, then fills
 * its fluid tank with crude oil from the reservoir found for its chunk. The hose is kept as saved
 * state rather than placed blocks. On each server tick, tickMachine first calls
 * updateHoseDeployment. Only once the hose is locked does it check, in this order, redstone, the
 * oil fluid, the reservoir, tank room and energy; each failed check sets a status code and
 * returns. Energy is drawn every tick, and oil is added once pumpProgress reaches
 * BASE_OPERATION_TICKS. The hose fields are saved with the block and read back to draw the hose
 * moving between previousHoseTipY and hoseTipY.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.Optional;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.menu.PoweredMachineMenu;
import net.dorvavan.frontierworks.common.world.FrontierOilWorld;
import net.dorvavan.frontierworks.common.world.OilReservoir;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

public class OilPumpBlockEntity extends AbstractFrontierPoweredMachineBlockEntity {
    /**
     * Only used as the label in the machine display; findRecipe never yields a real recipe.
     */
    private static final ResourceLocation DISPLAY_RECIPE_ID = FWContent.id("oil_pump");
    /**
     * Energy for one full pump cycle of BASE_OPERATION_TICKS ticks, before upgrades change it
     * through effectiveEnergy.
     */
    private static final int BASE_FE_PER_SECOND = 800;
    private static final int BASE_OPERATION_TICKS = 20;
    /**
     * Always written on save. On load, its presence as any numeric tag marks the saved hose fields
     * as valid; without it, hoseStateInitialized stays false and the first tick runs
     * migrateLegacyHoseColumn.
     */
    private static final int HOSE_STATE_VERSION = 1;
    /**
     * Used both as the time between hose steps and as the length of the render interpolation in
     * hoseRenderTipY.
     */
    private static final int HOSE_DROP_INTERVAL_TICKS = 20;

    /**
     * The rate, percent, key and infinite flag below are a display cache for the UI;
     * updateReservoirInfo fills them and clearReservoirInfo resets them.
     */
    private int lastRateMbPerSecond;
    private int reservoirPercent;
    private String reservoirKey = "";
    private boolean infiniteReservoir;
    private int pumpProgress;
    private int hoseTipY;
    private int previousHoseTipY;
    /**
     * Integer.MIN_VALUE means no blockage is recorded; hoseBlockedDepth reports 0 in that case.
     */
    private int hoseBlockedY = Integer.MIN_VALUE;
    private long hoseAnimationStartGameTime;
    private long nextHoseDropGameTime;
    private boolean hoseLocked;
    private boolean hoseBlocked;
    /**
     * Starts false even for a freshly placed pump, so its first tick also runs
     * migrateLegacyHoseColumn; that call finds no hose blocks and leaves the tip at the pump's
     * height.
     */
    private boolean hoseStateInitialized;

    public OilPumpBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.OIL_PUMP_BE.get(), pos, state, 80000, 1600, 32000);
        // A new hose starts at the pump's own height, so hoseDepth is 0.
        this.hoseTipY = pos.m_123342_();
        this.previousHoseTipY = pos.m_123342_();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, OilPumpBlockEntity blockEntity) {
        AbstractFrontierPoweredMachineBlockEntity.serverTick(level, pos, state, blockEntity);
    }

    @Override
    protected void tickMachine() {
        if (!(f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }
        // Output is pushed every 10 game ticks, before any early return, so the tank still empties
        // while the hose is lowering or the pump is stopped.
        if (f_58857_.m_46467_() % 10L == 0L && autoOutputEnabled()) {
            pushFluidOutput();
        }
        refreshUpgradeModifiers();

        int operationEnergy = effectiveEnergy(BASE_FE_PER_SECOND);
        // Rounding up makes the per-tick draws cover the whole operation cost, and the floor of 1
        // keeps every tick costing something. For example, 810 FE / 20 = 40.5, which becomes 41
        // per tick.
        int energyPerTick = Math.max(1, (int) Math.ceil(operationEnergy / (double) BASE_OPERATION_TICKS));
        updatePumpDisplay(operationEnergy, energyPerTick);
        // Nothing is pumped until the hose is locked. Progress resets so that a hose which later
        // blocks does not leave a half-finished cycle.
        if (!updateHoseDeployment(serverLevel)) {
            clearReservoirInfo();
            pumpProgress = 0;
            updatePumpDisplay(operationEnergy, energyPerTick);
            setStatus(hoseBlocked ? 60 : 59);
            return;
        }
        // Unlike the other stops, a redstone stop keeps pumpProgress, so the cycle resumes where
        // it paused.
        if (!redstoneAllowsRun()) {
            clearReservoirInfo();
            updatePumpDisplay(operationEnergy, energyPerTick);
            setStatus(37);
            return;
        }
        Fluid crudeOil = FrontierOilWorld.crudeOilFluid();
        // If crudeOilFluid yields Fluids.f_76191_, pumping stops with status 57.
        if (crudeOil == Fluids.f_76191_) {
            clearReservoirInfo();
            pumpProgress = 0;
            updatePumpDisplay(operationEnergy, energyPerTick);
            setStatus(57);
            return;
        }
        // Chunk coordinates use floorDiv so negative positions round down: x = -1 gives chunk -1,
        // while plain division would give 0.
        Optional<OilReservoir> reservoir = FrontierOilWorld.findPumpReservoir(serverLevel, Math.floorDiv(f_58858_.m_123341_(), 16), Math.floorDiv(f_58858_.m_123343_(), 16));
        if (reservoir.isEmpty()) {
            clearReservoirInfo();
            pumpProgress = 0;
            updatePumpDisplay(operationEnergy, energyPerTick);
            setStatus(56);
            return;
        }
        OilReservoir oilReservoir = reservoir.get();

        // The number of pumps in the same chunk is passed to pumpAmountPerSecond along with the
        // reservoir.
        int pumpsInChunk = FrontierOilWorld.countOilPumpsInChunk(serverLevel, f_58858_);
        int baseAmount = FrontierOilWorld.pumpAmountPerSecond(serverLevel, oilReservoir, pumpsInChunk);
        // Each speed component adds 25%. For example, base 100 with 2 components gives 100 * 1.5 =
        // 150; the result is floored and kept at least 1.
        int amount = Math.max(1, (int) Math.floor(baseAmount * (1.0 + speedComponents() * 0.25)));
        FluidStack output = new FluidStack(crudeOil, amount);
        // The whole batch must fit. Partial room counts as full (status 28), so no energy is spent
        // on a cycle whose output would not fit. Reservoir info is still refreshed so the UI shows
        // the rate.
        if (fluidTank == null || fluidTank.fill(output, IFluidHandler.FluidAction.SIMULATE) < amount) {
            updateReservoirInfo(serverLevel, oilReservoir, amount);
            updatePumpDisplay(operationEnergy, energyPerTick);
            setStatus(28);
            return;
        }
        // The simulated extraction runs first, so energy is only taken when the full per-tick cost
        // is available.
        if (energy.forceExtract(energyPerTick, true) < energyPerTick) {
            updateReservoirInfo(serverLevel, oilReservoir, amount);
            updatePumpDisplay(operationEnergy, energyPerTick);
            setStatus(3);
            return;
        }
        energy.forceExtract(energyPerTick, false);
        pumpProgress++;
        // Ticks before the last one only advance progress; oil is added on the tick where progress
        // reaches BASE_OPERATION_TICKS.
        if (pumpProgress < BASE_OPERATION_TICKS) {
            updateReservoirInfo(serverLevel, oilReservoir, amount);
            updatePumpDisplay(operationEnergy, energyPerTick);
            setStatus(1);
            setChangedAndSync();
            return;
        }
        // Only the amount the tank actually accepted is recorded against the reservoir and shown
        // as the rate.
        int accepted = fluidTank.fill(output, IFluidHandler.FluidAction.EXECUTE);
        if (accepted > 0) {
            FrontierOilWorld.recordExtraction(serverLevel, oilReservoir, accepted);
        }
        pumpProgress = 0;
        updateReservoirInfo(serverLevel, oilReservoir, accepted);
        updatePumpDisplay(operationEnergy, energyPerTick);
        setStatus(1);
        setChangedAndSync();
    }

    @Override
    protected Optional<MachineRecipePlan> findRecipe() {
        return Optional.empty();
    }

    @Override
    protected boolean consumeInputs(MachineRecipePlan recipe) {
        return false;
    }

    @Override
    protected boolean isInputItemValid(ItemStack stack) {
        return false;
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.oil_pump");
    }

    @Override
    protected AbstractContainerMenu createMachineMenu(int containerId, Inventory playerInventory) {
        return new PoweredMachineMenu(containerId, playerInventory, this, data());
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("LastRateMbPerSecond", lastRateMbPerSecond);
        tag.m_128405_("ReservoirPercent", reservoirPercent);
        tag.m_128359_("ReservoirKey", reservoirKey);
        tag.m_128379_("InfiniteReservoir", infiniteReservoir);
        tag.m_128405_("PumpProgress", pumpProgress);
        tag.m_128405_("HoseStateVersion", HOSE_STATE_VERSION);
        tag.m_128405_("HoseTipY", hoseTipY);
        tag.m_128405_("PreviousHoseTipY", previousHoseTipY);
        tag.m_128405_("HoseBlockedY", hoseBlockedY);
        tag.m_128356_("HoseAnimationStart", hoseAnimationStartGameTime);
        tag.m_128356_("NextHoseDrop", nextHoseDropGameTime);
        tag.m_128379_("HoseLocked", hoseLocked);
        tag.m_128379_("HoseBlocked", hoseBlocked);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        lastRateMbPerSecond = Math.max(0, tag.m_128451_("LastRateMbPerSecond"));
        reservoirPercent = Math.max(0, tag.m_128451_("ReservoirPercent"));
        reservoirKey = tag.m_128461_("ReservoirKey");
        infiniteReservoir = tag.m_128471_("InfiniteReservoir");
        // Progress is clamped to 0..19. Saves without PumpProgress fall back to the base
        // progress(). A saved 25 becomes 19, so the next tick completes the cycle.
        pumpProgress = Math.max(0, Math.min(BASE_OPERATION_TICKS - 1, tag.m_128441_("PumpProgress") ? tag.m_128451_("PumpProgress") : progress()));
        // Type 99 matches any numeric tag, so any saved version value counts.
        hoseStateInitialized = tag.m_128425_("HoseStateVersion", 99);
        if (hoseStateInitialized) {
            // The tip is kept no higher than the pump itself.
            hoseTipY = Math.min(f_58858_.m_123342_(), tag.m_128451_("HoseTipY"));
            previousHoseTipY = Math.min(f_58858_.m_123342_(), tag.m_128425_("PreviousHoseTipY", 99) ? tag.m_128451_("PreviousHoseTipY") : hoseTipY);
            hoseBlockedY = tag.m_128425_("HoseBlockedY", 99) ? tag.m_128451_("HoseBlockedY") : Integer.MIN_VALUE;
            hoseAnimationStartGameTime = tag.m_128454_("HoseAnimationStart");
            nextHoseDropGameTime = tag.m_128454_("NextHoseDrop");
            hoseLocked = tag.m_128471_("HoseLocked");
            // Locked and blocked are never both set; locked wins.
            hoseBlocked = !hoseLocked && tag.m_128471_("HoseBlocked");
        } else {
            hoseTipY = f_58858_.m_123342_();
            previousHoseTipY = f_58858_.m_123342_();
            hoseBlockedY = Integer.MIN_VALUE;
            hoseAnimationStartGameTime = 0L;
            nextHoseDropGameTime = 0L;
            hoseLocked = false;
            hoseBlocked = false;
        }
    }

    public int lastRateMbPerSecond() {
        return lastRateMbPerSecond;
    }

    public int reservoirPercent() {
        return reservoirPercent;
    }

    public String reservoirLabel() {
        // An empty key means no reservoir is cached, for example while the hose is still lowering
        // or redstone has stopped the pump.
        if (reservoirKey.isEmpty()) {
            return "unlinked";
        }
        return infiniteReservoir ? "Deep Reserve" : reservoirPercent + "%";
    }

    /**
     * Depth in blocks below the pump, e.g. pump at 64 and tip at 10 gives 54.
     */
    public int hoseDepth() {
        return Math.max(0, f_58858_.m_123342_() - hoseTipY);
    }

    public boolean hoseLocked() {
        return hoseLocked;
    }

    public boolean hoseBlocked() {
        return hoseBlocked;
    }

    public int hoseBlockedDepth() {
        return hoseBlockedY == Integer.MIN_VALUE ? 0 : Math.max(0, f_58858_.m_123342_() - hoseBlockedY);
    }

    public String hoseStateLabel() {
        if (hoseLocked) {
            return "Locked - " + hoseDepth() + " m";
        }
        if (hoseBlocked) {
            return "Blocked - " + hoseBlockedDepth() + " m";
        }
        return "Lowering - " + hoseDepth() + " m";
    }

    /**
     * Interpolates from previousHoseTipY to hoseTipY over HOSE_DROP_INTERVAL_TICKS. Example: a
     * step from 60 to 59 starts at time 100; at time 110 with partial tick 0, progress is 0.5 and
     * the tip is drawn at 59.5. After 20 ticks the value is clamped at hoseTipY.
     */
    public double hoseRenderTipY(float partialTick) {
        if (f_58857_ == null || hoseTipY == previousHoseTipY) {
            return hoseTipY;
        }
        double elapsed = f_58857_.m_46467_() + partialTick - hoseAnimationStartGameTime;
        double progress = Math.max(0.0D, Math.min(1.0D, elapsed / HOSE_DROP_INTERVAL_TICKS));
        return previousHoseTipY + (hoseTipY - previousHoseTipY) * progress;
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The box extends down to the lowest hose tip, with a 0.25 margin, so the hose still
        // renders when the pump block itself is out of view.
        double minY = Math.min(f_58858_.m_123342_(), Math.min(hoseTipY, previousHoseTipY)) - 0.25D;
        return new AABB(
                f_58858_.m_123341_() - 0.25D,
                minY,
                f_58858_.m_123343_() - 0.25D,
                f_58858_.m_123341_() + 1.25D,
                f_58858_.m_123342_() + 1.25D,
                f_58858_.m_123343_() + 1.25D);
    }

    public int getComparatorSignal() {
        // Scales the fill level to 0..15 with integer division. For example, 8000 of 32000 gives
        // 120000 / 32000 = 3.
        return fluidCapacity() <= 0 ? 0 : Math.min(15, fluidAmount() * 15 / Math.max(1, fluidCapacity()));
    }

    /**
     * Returns true only while the hose is locked. Otherwise it takes at most one step per
     * interval, and even a successful step returns false, so pumping starts only on ticks after
     * the lock.
     */
    private boolean updateHoseDeployment(ServerLevel serverLevel) {
        if (!hoseStateInitialized) {
            migrateLegacyHoseColumn(serverLevel);
        }
        if (hoseLocked) {
            return true;
        }

        long gameTime = serverLevel.m_46467_();
        if (gameTime < nextHoseDropGameTime) {
            return false;
        }
        // The next attempt is scheduled before the checks, so a blocked hose retries every
        // interval rather than every tick.
        nextHoseDropGameTime = gameTime + HOSE_DROP_INTERVAL_TICKS;

        // The whole lowered column is rechecked on every step, so a block placed in the hose path
        // after lowering marks the hose blocked.
        int obstructionY = findHosePathObstruction(serverLevel);
        if (obstructionY != Integer.MIN_VALUE) {
            setHoseBlocked(obstructionY);
            return false;
        }

        int nextY = hoseTipY - 1;
        // Running past the world's bottom marks the hose blocked at the minimum height.
        if (nextY < serverLevel.m_141937_()) {
            setHoseBlocked(serverLevel.m_141937_());
            return false;
        }

        BlockPos nextPos = new BlockPos(f_58858_.m_123341_(), nextY, f_58858_.m_123343_());
        BlockState nextState = serverLevel.m_8055_(nextPos);
        // Reaching a Blocks.f_50752_ block locks the hose without moving it. previousHoseTipY is
        // set to the tip so the render animation stops.
        if (nextState.m_60713_(Blocks.f_50752_)) {
            hoseLocked = true;
            hoseBlocked = false;
            hoseBlockedY = Integer.MIN_VALUE;
            previousHoseTipY = hoseTipY;
            hoseAnimationStartGameTime = gameTime;
            setChangedAndSync();
            return true;
        }
        if (!isHosePathPassable(serverLevel, nextPos, nextState)) {
            setHoseBlocked(nextY);
            return false;
        }

        // Steps one block down and starts a new animation from the current game time.
        previousHoseTipY = hoseTipY;
        hoseTipY = nextY;
        hoseAnimationStartGameTime = gameTime;
        hoseBlocked = false;
        hoseBlockedY = Integer.MIN_VALUE;
        setChangedAndSync();
        return false;
    }

    /**
     * Scans down from just below the pump, removing each hose block in an unbroken run and moving
     * the tip to the lowest one removed. If the run ends on a Blocks.f_50752_ block, the hose
     * locks. The first regular step is then delayed by one interval.
     */
    private void migrateLegacyHoseColumn(ServerLevel serverLevel) {
        int migratedTipY = f_58858_.m_123342_();
        boolean foundLegacyHose = false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(f_58858_.m_123341_(), f_58858_.m_123342_() - 1, f_58858_.m_123343_());
        for (int y = f_58858_.m_123342_() - 1; y >= serverLevel.m_141937_(); y--) {
            cursor.m_142448_(y);
            BlockState state = serverLevel.m_8055_(cursor);
            if (state.m_60713_(FWContent.OIL_PUMP_HOSE.get())) {
                foundLegacyHose = true;
                migratedTipY = y;
                serverLevel.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 18);
                continue;
            }
            // The lock applies only when hose blocks were found directly above it. A pump standing
            // directly on such a block locks on its first regular step instead.
            if (foundLegacyHose && state.m_60713_(Blocks.f_50752_)) {
                hoseLocked = true;
            }
            break;
        }
        hoseTipY = migratedTipY;
        previousHoseTipY = migratedTipY;
        hoseBlocked = false;
        hoseBlockedY = Integer.MIN_VALUE;
        hoseAnimationStartGameTime = serverLevel.m_46467_();
        nextHoseDropGameTime = serverLevel.m_46467_() + HOSE_DROP_INTERVAL_TICKS;
        hoseStateInitialized = true;
        setChangedAndSync();
    }

    /**
     * Walks from just below the pump down to the tip, removing any hose blocks found on the way.
     * Returns the Y of the first non-passable block from the top, or Integer.MIN_VALUE if the path
     * is clear.
     */
    private int findHosePathObstruction(ServerLevel serverLevel) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(f_58858_.m_123341_(), f_58858_.m_123342_() - 1, f_58858_.m_123343_());
        for (int y = f_58858_.m_123342_() - 1; y >= hoseTipY; y--) {
            cursor.m_142448_(y);
            BlockState state = serverLevel.m_8055_(cursor);
            if (state.m_60713_(FWContent.OIL_PUMP_HOSE.get())) {
                serverLevel.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 18);
                continue;
            }
            if (!isHosePathPassable(serverLevel, cursor, state)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private boolean isHosePathPassable(ServerLevel serverLevel, BlockPos pos, BlockState state) {
        // A block counts as passable when either of the two state checks holds.
        return state.m_60795_() || state.m_60812_(serverLevel, pos).m_83281_();
    }

    private void setHoseBlocked(int blockedY) {
        // Syncs only when the blocked state or height changes, so retries against the same
        // obstruction do not resync each interval.
        boolean changed = !hoseBlocked || hoseBlockedY != blockedY;
        hoseBlocked = true;
        hoseBlockedY = blockedY;
        if (changed) {
            setChangedAndSync();
        }
    }

    private void updateReservoirInfo(ServerLevel level, OilReservoir reservoir, int rateMbPerSecond) {
        // A negative rate is stored as 0.
        lastRateMbPerSecond = Math.max(0, rateMbPerSecond);
        reservoirPercent = FrontierOilWorld.reservoirPercent(level, reservoir);
        reservoirKey = reservoir.key();
        infiniteReservoir = reservoir.infinite();
    }

    private void clearReservoirInfo() {
        lastRateMbPerSecond = 0;
        reservoirPercent = 0;
        reservoirKey = "";
        infiniteReservoir = false;
    }

    private void updatePumpDisplay(int operationEnergy, int energyPerTick) {
        // Progress is shown out of BASE_OPERATION_TICKS ticks, along with the operation and
        // per-tick energy.
        setMachineDisplay(pumpProgress, BASE_OPERATION_TICKS, operationEnergy, energyPerTick, DISPLAY_RECIPE_ID.toString());
    }
}
