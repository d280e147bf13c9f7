/*
 * A single-block powered processing machine: each server tick it may move items and fluid to and
 * from neighbours, recompute upgrade effects and check redstone. It then asks the subclass for a
 * recipe plan and spends energy each tick until progress reaches the plan's time. At that point it
 * consumes the inputs and inserts the item result, a chance-based secondary result and a fluid
 * result. Items live in one six-slot handler, and energy lives in a MutableEnergyStorage whose
 * capacity and receive rate follow the upgrade slots; an output-only tank exists only when the
 * constructor gets a positive fluid capacity. Outside blocks reach these through per-face wrappers
 * governed by a per-side mode map, and a ContainerData view packs the same state into 28 integer
 * slots for a menu. Subclasses supply recipe lookup, input consumption, input validation, the
 * title and the menu.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.EnumMap;
import java.util.Optional;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.dorvavan.frontierworks.common.singleblock.MachineSideMode;
import net.dorvavan.frontierworks.common.singleblock.RedstoneMode;
import net.dorvavan.frontierworks.common.singleblock.SingleblockMachineAction;
import net.dorvavan.frontierworks.common.util.MutableEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFrontierPoweredMachineBlockEntity extends SyncingBlockEntity implements MenuProvider {
    /**
     * Slot layout of the shared item handler: 0 input, 1 primary output, 2 to 4 upgrades, 5
     * secondary output. SLOT_COUNT must stay one past the highest index, because the side
     * wrappers, the upgrade loop and save migration all rely on these values.
     */
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;
    public static final int UPGRADE_SLOT_START = 2;
    public static final int UPGRADE_SLOT_COUNT = 3;
    public static final int SECONDARY_OUTPUT_SLOT = 5;
    public static final int SLOT_COUNT = 6;
    /**
     * Must equal the number of indices, 0 to 27, that the data view's switch handles; any other
     * index reads as 0.
     */
    public static final int DATA_SLOT_COUNT = 28;

    /**
     * Placeholder kept in activeRecipeId whenever no plan is active; it is saved and loaded like
     * any other id.
     */
    private static final String NO_RECIPE_ID = "none";
    /**
     * Written into saves under SingleblockInventoryVersion but not read back on load; older saves
     * with fewer slots are handled by migratedItemsTag instead.
     */
    private static final int INVENTORY_VERSION = 2;

    protected final ItemStackHandler items;
    protected final MutableEnergyStorage energy;
    /**
     * Null when the constructor's fluid capacity is zero or less; every fluid path checks for
     * null, and the fluid capabilities are then empty.
     */
    @Nullable
    protected final FluidTank fluidTank;
    /**
     * Per-face transfer mode, filled by initializeSideModes; lookups go through sideMode, which
     * falls back to DISABLED for a missing key.
     */
    private final EnumMap<Direction, MachineSideMode> sideModes = new EnumMap<>(Direction.class);
    /**
     * Unsided item capability, which exposes the raw six-slot handler; the six per-face fields
     * below wrap it in SidedItemHandler so a face sees only the input and output slots.
     */
    private final LazyOptional<IItemHandler> itemCap;
    private final LazyOptional<IItemHandler> northCap;
    private final LazyOptional<IItemHandler> southCap;
    private final LazyOptional<IItemHandler> westCap;
    private final LazyOptional<IItemHandler> eastCap;
    private final LazyOptional<IItemHandler> upCap;
    private final LazyOptional<IItemHandler> downCap;
    private final LazyOptional<IEnergyStorage> energyCap;
    /**
     * Unsided fluid capability; its SidedFluidHandler has a null side, so it drains regardless of
     * the side modes.
     */
    private final LazyOptional<IFluidHandler> fluidCap;
    private final LazyOptional<IFluidHandler> northFluidCap;
    private final LazyOptional<IFluidHandler> southFluidCap;
    private final LazyOptional<IFluidHandler> westFluidCap;
    private final LazyOptional<IFluidHandler> eastFluidCap;
    private final LazyOptional<IFluidHandler> upFluidCap;
    private final LazyOptional<IFluidHandler> downFluidCap;

    /**
     * Energy capacity and transfer before upgrades; refreshUpgradeModifiers scales both by the
     * same capacity factor.
     */
    private final int baseEnergyCapacity;
    private final int baseEnergyTransfer;

    /**
     * progress counts ticks that were paid for in energy. maxProgress is the upgrade-adjusted
     * recipe time, defaults to 200 and is kept at 1 or more on every path that sets it.
     */
    private int progress;
    private int maxProgress = 200;
    /**
     * Integer code set through setStatus by tickMachine; it is synced to the menu and decides the
     * block's active flag.
     */
    private int status = 0;
    private int operationEnergyRequired;
    private int effectiveEnergyPerTick;
    /**
     * Counts of upgrade slots holding each upgrade item, recomputed from the slots each time
     * rather than tracked separately; each slot counts once, so each count is 0 to 3.
     */
    private int speedComponents;
    private int efficiencyComponents;
    private int capacityComponents;
    /**
     * autoInput and autoOutput gate the neighbour transfers that run every tenth tick. voidExcess
     * lets the output checks pass and lets surplus be discarded.
     */
    private boolean autoInput;
    private boolean autoOutput;
    private boolean voidExcess;
    private RedstoneMode redstoneMode = RedstoneMode.IGNORED;
    private String activeRecipeId = NO_RECIPE_ID;

    /**
     * Menu-facing view of the machine state. Values that may exceed 15 bits are split across two
     * indices with dataLow and dataHigh, and a reader rebuilds them as low + (high << 15). These
     * are energy, capacity, per-operation and per-tick energy, and fluid amount and capacity.
     */
    private final ContainerData data = new ContainerData() {
        // Index order must stay in step with DATA_SLOT_COUNT and with whatever menu reads these
        // slots; side modes and redstone mode travel as enum ordinals.
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> maxProgress;
                case 2 -> dataLow(energy.getEnergyStored());
                case 3 -> dataHigh(energy.getEnergyStored());
                case 4 -> dataLow(energy.getMaxEnergyStored());
                case 5 -> dataHigh(energy.getMaxEnergyStored());
                case 6 -> status;
                case 7 -> dataLow(operationEnergyRequired);
                case 8 -> dataHigh(operationEnergyRequired);
                case 9 -> dataLow(effectiveEnergyPerTick);
                case 10 -> dataHigh(effectiveEnergyPerTick);
                case 11 -> redstoneMode.ordinal();
                case 12 -> autoInput ? 1 : 0;
                case 13 -> autoOutput ? 1 : 0;
                case 14 -> speedComponents;
                case 15 -> efficiencyComponents;
                case 16 -> capacityComponents;
                case 17 -> sideMode(Direction.NORTH).ordinal();
                case 18 -> sideMode(Direction.SOUTH).ordinal();
                case 19 -> sideMode(Direction.WEST).ordinal();
                case 20 -> sideMode(Direction.EAST).ordinal();
                case 21 -> sideMode(Direction.UP).ordinal();
                case 22 -> sideMode(Direction.DOWN).ordinal();
                case 23 -> dataLow(fluidAmount());
                case 24 -> dataHigh(fluidAmount());
                case 25 -> dataLow(fluidCapacity());
                case 26 -> dataHigh(fluidCapacity());
                case 27 -> voidExcess ? 1 : 0;
                default -> 0;
            };
        }

        // Writes back only the writable indices. High halves and read-only values such as capacity
        // and fluid amounts fall into the empty default branch and are dropped, and out-of-range
        // ordinals become IGNORED or DISABLED through enumValue.
        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> progress = Math.max(0, value);
                case 1 -> maxProgress = Math.max(1, value);
                case 2 -> energy.setEnergyStored(value);
                case 6 -> status = value;
                case 7 -> operationEnergyRequired = Math.max(0, value);
                case 9 -> effectiveEnergyPerTick = Math.max(0, value);
                case 11 -> redstoneMode = enumValue(RedstoneMode.values(), value, RedstoneMode.IGNORED);
                case 12 -> autoInput = value != 0;
                case 13 -> autoOutput = value != 0;
                case 14 -> speedComponents = Math.max(0, value);
                case 15 -> efficiencyComponents = Math.max(0, value);
                case 16 -> capacityComponents = Math.max(0, value);
                case 17 -> setSideMode(Direction.NORTH, enumValue(MachineSideMode.values(), value, MachineSideMode.DISABLED));
                case 18 -> setSideMode(Direction.SOUTH, enumValue(MachineSideMode.values(), value, MachineSideMode.DISABLED));
                case 19 -> setSideMode(Direction.WEST, enumValue(MachineSideMode.values(), value, MachineSideMode.DISABLED));
                case 20 -> setSideMode(Direction.EAST, enumValue(MachineSideMode.values(), value, MachineSideMode.DISABLED));
                case 21 -> setSideMode(Direction.UP, enumValue(MachineSideMode.values(), value, MachineSideMode.DISABLED));
                case 22 -> setSideMode(Direction.DOWN, enumValue(MachineSideMode.values(), value, MachineSideMode.DISABLED));
                case 27 -> voidExcess = value != 0;
                default -> {
                }
            }
        }

        @Override
        public int m_6499_() {
            return DATA_SLOT_COUNT;
        }
    };

    /**
     * Builds the item handler, energy storage, optional tank and all capabilities, then sets the
     * default side modes and applies upgrade modifiers so energy limits start at their base values
     * for empty upgrade slots.
     */
    protected AbstractFrontierPoweredMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int baseEnergyCapacity, int baseEnergyTransfer, int fluidCapacity) {
        super(type, pos, state);
        this.baseEnergyCapacity = baseEnergyCapacity;
        this.baseEnergyTransfer = baseEnergyTransfer;
        this.items = new ItemStackHandler(SLOT_COUNT) {
            // Through this handler only the input slot and the three upgrade slots accept items;
            // output slots reject insertion, and the machine fills them with setStackInSlot
            // instead.
            @Override
            public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                if (slot == INPUT_SLOT) {
                    return isInputItemValid(stack);
                }
                if (isUpgradeSlot(slot)) {
                    return isUpgradeItem(stack);
                }
                return false;
            }

            // One item per upgrade slot, so three slots allow at most three upgrades in total.
            @Override
            public int getSlotLimit(int slot) {
                return isUpgradeSlot(slot) ? 1 : super.getSlotLimit(slot);
            }

            // Any slot change recomputes upgrade effects first, so adding or removing an upgrade
            // changes energy capacity and receive rate at once, then marks the entity changed and
            // syncs.
            @Override
            protected void onContentsChanged(int slot) {
                refreshUpgradeModifiers();
                setChangedAndSync();
            }
        };
        this.energy = new MutableEnergyStorage(baseEnergyCapacity, baseEnergyTransfer);
        this.itemCap = LazyOptional.of(() -> items);
        this.northCap = LazyOptional.of(() -> new SidedItemHandler(Direction.NORTH));
        this.southCap = LazyOptional.of(() -> new SidedItemHandler(Direction.SOUTH));
        this.westCap = LazyOptional.of(() -> new SidedItemHandler(Direction.WEST));
        this.eastCap = LazyOptional.of(() -> new SidedItemHandler(Direction.EAST));
        this.upCap = LazyOptional.of(() -> new SidedItemHandler(Direction.UP));
        this.downCap = LazyOptional.of(() -> new SidedItemHandler(Direction.DOWN));
        this.energyCap = LazyOptional.of(() -> energy);
        // A tank exists only for a positive capacity, and its changes also mark and sync.
        this.fluidTank = fluidCapacity > 0 ? new FluidTank(fluidCapacity) {
            @Override
            protected void onContentsChanged() {
                setChangedAndSync();
            }
        } : null;
        // Each fluid capability is empty when there is no tank, so neighbours find no fluid
        // handler on any face.
        this.fluidCap = fluidTank == null ? LazyOptional.empty() : LazyOptional.of(() -> new SidedFluidHandler(null));
        this.northFluidCap = fluidTank == null ? LazyOptional.empty() : LazyOptional.of(() -> new SidedFluidHandler(Direction.NORTH));
        this.southFluidCap = fluidTank == null ? LazyOptional.empty() : LazyOptional.of(() -> new SidedFluidHandler(Direction.SOUTH));
        this.westFluidCap = fluidTank == null ? LazyOptional.empty() : LazyOptional.of(() -> new SidedFluidHandler(Direction.WEST));
        this.eastFluidCap = fluidTank == null ? LazyOptional.empty() : LazyOptional.of(() -> new SidedFluidHandler(Direction.EAST));
        this.upFluidCap = fluidTank == null ? LazyOptional.empty() : LazyOptional.of(() -> new SidedFluidHandler(Direction.UP));
        this.downFluidCap = fluidTank == null ? LazyOptional.empty() : LazyOptional.of(() -> new SidedFluidHandler(Direction.DOWN));
        initializeSideModes();
        refreshUpgradeModifiers();
    }

    /**
     * Returns the plan the current inputs allow, or empty. tickMachine calls it at the start of
     * each running tick and again just before consuming inputs.
     */
    protected abstract Optional<MachineRecipePlan> findRecipe();

    /**
     * Must remove the plan's inputs and return true on success; false makes the completion produce
     * nothing.
     */
    protected abstract boolean consumeInputs(MachineRecipePlan plan);

    /**
     * Filter for the input slot; the item handler's isItemValid uses it, and the sided handlers
     * reach it through that.
     */
    protected abstract boolean isInputItemValid(ItemStack stack);

    protected abstract Component title();

    protected abstract AbstractContainerMenu createMachineMenu(int containerId, Inventory playerInventory);

    /**
     * Static ticker entry point; it only forwards to tickMachine, which does its own side check.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFrontierPoweredMachineBlockEntity be) {
        be.tickMachine();
    }

    /**
     * Order matters: transfers, then upgrade refresh, then the redstone gate, then recipe lookup,
     * output-space checks and energy payment. Each path sets a status: 37 when redstone blocks the
     * run, 0 with no input, 2 with input but no recipe, 4 when item output is blocked, 28 when
     * fluid output is blocked, 3 when energy is short, and 1 while running. The 4, 28 and 3 paths
     * return without touching progress, so a blocked operation resumes where it stopped.
     */
    protected void tickMachine() {
        // Runs only when f_58857_ is set and its f_46443_ flag is false, the same check
        // handleMachineAction uses.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        // Neighbour transfers run only when the m_46467_ value is a multiple of 10; for example
        // they run at 0, 10 and 20 and skip 1 through 9.
        if (f_58857_.m_46467_() % 10L == 0L) {
            if (autoInput) {
                pullInputs();
            }
            if (autoOutput) {
                pushOutputs();
                pushFluidOutput();
            }
        }

        // Also refreshed every tick, not only on slot changes, so the counts and energy limits
        // always match the slot contents.
        refreshUpgradeModifiers();
        if (!redstoneAllowsRun()) {
            setStatus(37);
            return;
        }

        Optional<MachineRecipePlan> recipe = findRecipe();
        // With no plan, progress and all per-operation display values are cleared, so a partly
        // done operation is lost when its inputs go away.
        if (recipe.isEmpty()) {
            progress = 0;
            maxProgress = 200;
            operationEnergyRequired = 0;
            effectiveEnergyPerTick = 0;
            activeRecipeId = NO_RECIPE_ID;
            setStatus(hasInputItem() ? 2 : 0);
            return;
        }

        MachineRecipePlan plan = recipe.get();
        activeRecipeId = plan.recipeId().toString();
        maxProgress = effectiveTime(plan.time());
        operationEnergyRequired = effectiveEnergy(plan.energy());
        // Energy is paid in equal per-tick amounts, rounded up. With base time 200, base energy
        // 2000 and two speed upgrades, maxProgress is ceil(200 / 1.5) = 134 and
        // operationEnergyRequired is ceil(2000 * 1.2) = 2400. That gives 18 per tick, or 2412 over
        // the whole run.
        effectiveEnergyPerTick = Math.max(1, (int) Math.ceil(operationEnergyRequired / (double) maxProgress));

        // Both item results are checked before paying, so no energy is spent while the output is
        // blocked.
        if (!canOutput(plan.result()) || !canOutputSecondary(plan.secondaryResult())) {
            setStatus(4);
            return;
        }
        // A plan with a fluid result on a machine without a tank always stops here.
        if (!canOutputFluid(plan.fluidResult())) {
            setStatus(28);
            return;
        }

        // Simulates first: if the full per-tick amount is not available, nothing is taken, so a
        // partial payment never advances progress.
        if (energy.forceExtract(effectiveEnergyPerTick, true) < effectiveEnergyPerTick) {
            setStatus(3);
            return;
        }

        energy.forceExtract(effectiveEnergyPerTick, false);
        progress++;
        setStatus(1);
        // At completion the plan is looked up again and every output check repeated, because
        // inputs or outputs may have changed during the run. consumeInputs comes last in the
        // chain, so inputs are kept whenever an earlier check fails.
        if (progress >= maxProgress) {
            Optional<MachineRecipePlan> completionRecipe = findRecipe();
            if (completionRecipe.isPresent()
                    && canOutput(completionRecipe.get().result())
                    && canOutputSecondary(completionRecipe.get().secondaryResult())
                    && canOutputFluid(completionRecipe.get().fluidResult())
                    && consumeInputs(completionRecipe.get())) {
                MachineRecipePlan completionPlan = completionRecipe.get();
                insertOutput(completionPlan.result());
                // The secondary result needs a non-empty stack and a draw from m_188501_ on the
                // level's f_46441_ that is below secondaryChance.
                if (!completionPlan.secondaryResult().m_41619_() && f_58857_.f_46441_.m_188501_() < completionPlan.secondaryChance()) {
                    insertSecondaryOutput(completionPlan.secondaryResult());
                }
                insertFluidOutput(completionPlan.fluidResult());
            }
            // Progress resets whether or not completion succeeded, so a failed completion restarts
            // the full run and the energy already paid is not returned.
            progress = 0;
        }
        // Marks and syncs on every tick that paid energy, so progress reaches the menu.
        setChangedAndSync();
    }

    /**
     * Default faces: the top accepts input, the bottom gives output, and the four horizontal faces
     * do nothing until changed.
     */
    private void initializeSideModes() {
        sideModes.put(Direction.NORTH, MachineSideMode.DISABLED);
        sideModes.put(Direction.SOUTH, MachineSideMode.DISABLED);
        sideModes.put(Direction.WEST, MachineSideMode.DISABLED);
        sideModes.put(Direction.EAST, MachineSideMode.DISABLED);
        sideModes.put(Direction.UP, MachineSideMode.INPUT);
        sideModes.put(Direction.DOWN, MachineSideMode.OUTPUT);
    }

    /**
     * With no level the machine may run. Otherwise ACTIVE_WITH_SIGNAL needs m_276867_ at this
     * position to be true, and ACTIVE_WITHOUT_SIGNAL needs it false.
     */
    protected boolean redstoneAllowsRun() {
        if (f_58857_ == null) {
            return true;
        }
        boolean powered = f_58857_.m_276867_(f_58858_);
        return switch (redstoneMode) {
            case IGNORED -> true;
            case ACTIVE_WITH_SIGNAL -> powered;
            case ACTIVE_WITHOUT_SIGNAL -> !powered;
        };
    }

    /**
     * Each speed upgrade adds 0.25 to a divisor; the result is rounded up with a floor of 1. For
     * example, 200 ticks with three upgrades gives ceil(200 / 1.75) = 115.
     */
    protected int effectiveTime(int baseTime) {
        double speedMultiplier = 1.0D + speedComponents * 0.25D;
        return Math.max(1, (int) Math.ceil(baseTime / speedMultiplier));
    }

    /**
     * Each speed upgrade adds 10 percent and each efficiency upgrade removes 15 percent. The 0.25
     * floor on the efficiency factor cannot be reached with three slots, where the lowest factor
     * is 0.55. Example: a base of 1234 with one speed and two efficiency upgrades gives ceil(1234
     * * 1.1 * 0.7) = ceil(950.18) = 951.
     */
    protected int effectiveEnergy(int baseEnergy) {
        double speedEnergy = 1.0D + speedComponents * 0.10D;
        double efficiency = Math.max(0.25D, 1.0D - efficiencyComponents * 0.15D);
        return Math.max(1, (int) Math.ceil(baseEnergy * speedEnergy * efficiency));
    }

    /**
     * Each upgrade slot counts once, for the first upgrade item it matches. Capacity and receive
     * rate are then scaled by 1 + 0.5 per capacity upgrade and rounded; for example, a base of
     * 10000 and 200 with two capacity upgrades gives 20000 and 400. Only the receive limit is
     * changed here.
     */
    protected void refreshUpgradeModifiers() {
        int nextSpeed = 0;
        int nextEfficiency = 0;
        int nextCapacity = 0;
        for (int slot = UPGRADE_SLOT_START; slot < UPGRADE_SLOT_START + UPGRADE_SLOT_COUNT; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (stack.m_150930_(FWContent.SPEED_COMPONENT.get())) {
                nextSpeed++;
            } else if (stack.m_150930_(FWContent.EFFICIENCY_COMPONENT.get())) {
                nextEfficiency++;
            } else if (stack.m_150930_(FWContent.CAPACITY_COMPONENT.get())) {
                nextCapacity++;
            }
        }
        speedComponents = nextSpeed;
        efficiencyComponents = nextEfficiency;
        capacityComponents = nextCapacity;
        int nextCapacityValue = (int) Math.round(baseEnergyCapacity * (1.0D + capacityComponents * 0.50D));
        int nextTransfer = (int) Math.round(baseEnergyTransfer * (1.0D + capacityComponents * 0.50D));
        energy.setCapacity(nextCapacityValue);
        energy.setMaxReceive(nextTransfer);
    }

    /**
     * True for any of the three upgrade items; the upgrade slots use it as their insertion filter.
     */
    public boolean isUpgradeItem(ItemStack stack) {
        return stack.m_150930_(FWContent.SPEED_COMPONENT.get())
                || stack.m_150930_(FWContent.EFFICIENCY_COMPONENT.get())
                || stack.m_150930_(FWContent.CAPACITY_COMPONENT.get());
    }

    protected boolean isUpgradeSlot(int slot) {
        return slot >= UPGRADE_SLOT_START && slot < UPGRADE_SLOT_START + UPGRADE_SLOT_COUNT;
    }

    /**
     * Subclasses override this to expose slot 5. While it is false, a plan with a non-empty
     * secondary result never passes canOutputSecondary, so that recipe stays at status 4.
     */
    public boolean hasSecondaryOutputSlot() {
        return false;
    }

    protected boolean hasInputItem() {
        return !items.getStackInSlot(INPUT_SLOT).m_41619_();
    }

    protected boolean canOutput(ItemStack result) {
        return canOutputStack(OUTPUT_SLOT, result);
    }

    protected boolean canOutputSecondary(ItemStack result) {
        return result.m_41619_() || hasSecondaryOutputSlot() && canOutputStack(SECONDARY_OUTPUT_SLOT, result);
    }

    /**
     * An empty result or an empty slot always fits. A different item, or a total of m_41613_
     * values above the smaller of m_41741_ and the slot limit, fits only when voidExcess is on;
     * insertOutputStack then drops what does not fit. Example: 60 already present, 8 produced,
     * limit 64: 68 exceeds 64, so it passes only with voidExcess.
     */
    private boolean canOutputStack(int slot, ItemStack result) {
        if (result.m_41619_()) {
            return true;
        }
        ItemStack existing = items.getStackInSlot(slot);
        if (existing.m_41619_()) {
            return true;
        }
        if (!ItemStack.m_150942_(existing, result)) {
            return voidExcess;
        }
        return voidExcess || existing.m_41613_() + result.m_41613_() <= Math.min(existing.m_41741_(), items.getSlotLimit(slot));
    }

    protected void insertOutput(ItemStack result) {
        insertOutputStack(OUTPUT_SLOT, result);
    }

    protected void insertSecondaryOutput(ItemStack result) {
        if (hasSecondaryOutputSlot()) {
            insertOutputStack(SECONDARY_OUTPUT_SLOT, result);
        }
    }

    /**
     * Writes through setStackInSlot so the handler's change hook runs. An empty slot gets a copy
     * trimmed to the slot's limit, a matching stack grows only by the free room, and a mismatched
     * stack gets nothing. Whatever does not fit is discarded, which is how voidExcess takes
     * effect. Example: 60 present, 8 produced, limit 64: room is 4, so 4 are added and 4 are lost.
     */
    private void insertOutputStack(int slot, ItemStack result) {
        if (result.m_41619_()) {
            return;
        }
        ItemStack existing = items.getStackInSlot(slot);
        if (existing.m_41619_()) {
            ItemStack inserted = result.m_41777_();
            inserted.m_41764_(Math.min(inserted.m_41613_(), Math.min(inserted.m_41741_(), items.getSlotLimit(slot))));
            items.setStackInSlot(slot, inserted);
            return;
        }
        if (!ItemStack.m_150942_(existing, result)) {
            return;
        }
        int max = Math.min(existing.m_41741_(), items.getSlotLimit(slot));
        int room = Math.max(0, max - existing.m_41613_());
        int toInsert = Math.min(room, result.m_41613_());
        if (toInsert > 0) {
            ItemStack copy = existing.m_41777_();
            copy.m_41769_(toInsert);
            items.setStackInSlot(slot, copy);
        }
    }

    /**
     * A fluid result with no tank always fails, giving status 28. With a tank, the whole amount
     * must fit in a simulated fill unless voidExcess is on.
     */
    protected boolean canOutputFluid(FluidStack result) {
        if (result.isEmpty()) {
            return true;
        }
        if (fluidTank == null) {
            return false;
        }
        return voidExcess || fluidTank.fill(result.copy(), IFluidHandler.FluidAction.SIMULATE) >= result.getAmount();
    }

    /**
     * Fills from a copy; any amount the tank cannot take is dropped.
     */
    protected void insertFluidOutput(FluidStack result) {
        if (result.isEmpty() || fluidTank == null) {
            return;
        }
        fluidTank.fill(result.copy(), IFluidHandler.FluidAction.EXECUTE);
    }

    /**
     * For each INPUT or BOTH face, asks the neighbour for its item handler on the facing side,
     * from m_122424_ of the direction. Each neighbour slot then goes through a simulated extract
     * of up to 64 and a simulated insert into the input slot, and only the accepted count is
     * extracted for real.
     */
    private void pullInputs() {
        for (Direction direction : Direction.values()) {
            MachineSideMode mode = sideMode(direction);
            if (mode != MachineSideMode.INPUT && mode != MachineSideMode.BOTH) {
                continue;
            }
            BlockPos adjacent = f_58858_.m_121945_(direction);
            if (f_58857_ == null || f_58857_.m_7702_(adjacent) == null) {
                continue;
            }
            f_58857_.m_7702_(adjacent).getCapability(ForgeCapabilities.ITEM_HANDLER, direction.m_122424_()).ifPresent(cap -> {
                IItemHandler handler = cap;
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack simulated = handler.extractItem(slot, 64, true);
                    if (simulated.m_41619_()) {
                        continue;
                    }
                    // The input slot's limit and isInputItemValid both apply through this
                    // simulated insert.
                    ItemStack remaining = items.insertItem(INPUT_SLOT, simulated, true);
                    int accepted = simulated.m_41613_() - remaining.m_41613_();
                    if (accepted > 0) {
                        ItemStack extracted = handler.extractItem(slot, accepted, false);
                        items.insertItem(INPUT_SLOT, extracted, false);
                    }
                }
            });
        }
    }

    private void pushOutputs() {
        pushOutputSlot(OUTPUT_SLOT);
        if (hasSecondaryOutputSlot()) {
            pushOutputSlot(SECONDARY_OUTPUT_SLOT);
        }
    }

    /**
     * Unlike input pulling, each neighbour slot is filled for real from a copy of the output
     * stack, and the machine then extracts exactly the count that left the copy. Faces are tried
     * in Direction.values() order, stopping as soon as the slot is empty.
     */
    private void pushOutputSlot(int outputSlot) {
        if (items.getStackInSlot(outputSlot).m_41619_()) {
            return;
        }
        for (Direction direction : Direction.values()) {
            MachineSideMode mode = sideMode(direction);
            if (mode != MachineSideMode.OUTPUT && mode != MachineSideMode.BOTH) {
                continue;
            }
            BlockPos adjacent = f_58858_.m_121945_(direction);
            if (f_58857_ == null || f_58857_.m_7702_(adjacent) == null) {
                continue;
            }
            f_58857_.m_7702_(adjacent).getCapability(ForgeCapabilities.ITEM_HANDLER, direction.m_122424_()).ifPresent(cap -> {
                IItemHandler handler = cap;
                ItemStack currentOutput = items.getStackInSlot(outputSlot);
                ItemStack remaining = currentOutput.m_41777_();
                for (int slot = 0; slot < handler.getSlots() && !remaining.m_41619_(); slot++) {
                    remaining = handler.insertItem(slot, remaining, false);
                }
                int moved = currentOutput.m_41613_() - remaining.m_41613_();
                if (moved > 0) {
                    items.extractItem(outputSlot, moved, false);
                }
            });
            if (items.getStackInSlot(outputSlot).m_41619_()) {
                return;
            }
        }
    }

    /**
     * Moves at most 1000 units per face per call. It simulates a drain, asks the neighbour how
     * much it would take, then drains that much for real and fills it. Faces follow
     * Direction.values() order and the loop stops once the tank is empty.
     */
    protected void pushFluidOutput() {
        if (fluidTank == null || fluidTank.getFluidAmount() <= 0) {
            return;
        }
        for (Direction direction : Direction.values()) {
            MachineSideMode mode = sideMode(direction);
            if (mode != MachineSideMode.OUTPUT && mode != MachineSideMode.BOTH) {
                continue;
            }
            BlockPos adjacent = f_58858_.m_121945_(direction);
            if (f_58857_ == null || f_58857_.m_7702_(adjacent) == null) {
                continue;
            }
            f_58857_.m_7702_(adjacent).getCapability(ForgeCapabilities.FLUID_HANDLER, direction.m_122424_()).ifPresent(cap -> {
                IFluidHandler handler = cap;
                FluidStack simulated = fluidTank.drain(1000, IFluidHandler.FluidAction.SIMULATE);
                if (simulated.isEmpty()) {
                    return;
                }
                int accepted = handler.fill(simulated, IFluidHandler.FluidAction.SIMULATE);
                if (accepted > 0) {
                    FluidStack drained = fluidTank.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
                    handler.fill(drained, IFluidHandler.FluidAction.EXECUTE);
                }
            });
            if (fluidTank.getFluidAmount() <= 0) {
                return;
            }
        }
    }

    /**
     * Applies only under the same side check as ticking. The side-cycling actions use the given
     * face and the other actions ignore it; every call ends with a mark and sync.
     */
    public void handleMachineAction(SingleblockMachineAction action, Direction direction) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        switch (action) {
            case CYCLE_REDSTONE -> redstoneMode = redstoneMode.next();
            case TOGGLE_AUTO_INPUT -> autoInput = !autoInput;
            case TOGGLE_AUTO_OUTPUT -> autoOutput = !autoOutput;
            case TOGGLE_VOID_EXCESS -> voidExcess = !voidExcess;
            case CYCLE_SIDE -> setSideMode(direction, sideMode(direction).next());
            case CYCLE_SIDE_BACKWARD -> setSideMode(direction, sideMode(direction).previous());
        }
        setChangedAndSync();
    }

    /**
     * The block's active flag follows status 1 on every call, while only an actual status change
     * marks and syncs.
     */
    protected void setStatus(int nextStatus) {
        applyActiveState(nextStatus == 1);
        if (status != nextStatus) {
            status = nextStatus;
            setChangedAndSync();
        }
    }

    /**
     * Lets subclasses set the display fields directly, with the same clamps as loading: negatives
     * become 0, maxProgress stays at 1 or more, and a null or blank id becomes the placeholder.
     */
    protected void setMachineDisplay(int nextProgress, int nextMaxProgress, int nextOperationEnergyRequired,
                                     int nextEffectiveEnergyPerTick, String nextActiveRecipeId) {
        progress = Math.max(0, nextProgress);
        maxProgress = Math.max(1, nextMaxProgress);
        operationEnergyRequired = Math.max(0, nextOperationEnergyRequired);
        effectiveEnergyPerTick = Math.max(0, nextEffectiveEnergyPerTick);
        activeRecipeId = nextActiveRecipeId == null || nextActiveRecipeId.isBlank() ? NO_RECIPE_ID : nextActiveRecipeId;
    }

    protected boolean autoOutputEnabled() {
        return autoOutput;
    }

    /**
     * Updates the block state only when it has the ACTIVE property and the stored value differs,
     * so an unchanged state is not rewritten every tick.
     */
    private void applyActiveState(boolean active) {
        if (f_58857_ == null) {
            return;
        }
        BlockState state = m_58900_();
        if (state.m_61138_(FrontierMachineBlock.ACTIVE) && state.m_61143_(FrontierMachineBlock.ACTIVE) != active) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(FrontierMachineBlock.ACTIVE, active), 3);
        }
    }

    public ItemStackHandler items() {
        return items;
    }

    public ContainerData data() {
        return data;
    }

    public int progress() {
        return progress;
    }

    /**
     * Never below 1, so a reader can divide by it.
     */
    public int maxProgress() {
        return Math.max(1, maxProgress);
    }

    public int energyStored() {
        return energy.getEnergyStored();
    }

    public int energyCapacity() {
        return energy.getMaxEnergyStored();
    }

    public int status() {
        return status;
    }

    public int operationEnergyRequired() {
        return operationEnergyRequired;
    }

    public int effectiveEnergyPerTick() {
        return effectiveEnergyPerTick;
    }

    public int speedComponents() {
        return speedComponents;
    }

    public int efficiencyComponents() {
        return efficiencyComponents;
    }

    public int capacityComponents() {
        return capacityComponents;
    }

    public boolean autoInput() {
        return autoInput;
    }

    public boolean autoOutput() {
        return autoOutput;
    }

    public boolean voidExcess() {
        return voidExcess;
    }

    public RedstoneMode redstoneMode() {
        return redstoneMode;
    }

    public String activeRecipeId() {
        return activeRecipeId;
    }

    /**
     * Zero when there is no tank; the same holds for fluidCapacity.
     */
    public int fluidAmount() {
        return fluidTank == null ? 0 : fluidTank.getFluidAmount();
    }

    public int fluidCapacity() {
        return fluidTank == null ? 0 : fluidTank.getCapacity();
    }

    /**
     * Registry id of the stored fluid: "empty" with no tank or no fluid, and "unknown" when the
     * registry has no key for it.
     */
    public String fluidName() {
        if (fluidTank == null || fluidTank.getFluid().isEmpty()) {
            return "empty";
        }
        ResourceLocation id = ForgeRegistries.FLUIDS.getKey(fluidTank.getFluid().getFluid());
        return id == null ? "unknown" : id.toString();
    }

    public MachineSideMode sideMode(Direction direction) {
        return sideModes.getOrDefault(direction, MachineSideMode.DISABLED);
    }

    /**
     * One line of the six face modes in N, S, W, E, U, D order, each shown by its displayName.
     */
    public String sideSummary() {
        return "N=" + sideMode(Direction.NORTH).displayName()
                + " S=" + sideMode(Direction.SOUTH).displayName()
                + " W=" + sideMode(Direction.WEST).displayName()
                + " E=" + sideMode(Direction.EAST).displayName()
                + " U=" + sideMode(Direction.UP).displayName()
                + " D=" + sideMode(Direction.DOWN).displayName();
    }

    /**
     * Accepts any mode; callers that parse ordinals clamp them through enumValue first.
     */
    private void setSideMode(Direction direction, MachineSideMode mode) {
        sideModes.put(direction, mode);
    }

    @Override
    public Component m_5446_() {
        return title();
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return createMachineMenu(containerId, playerInventory);
    }

    /**
     * Side modes are stored as a list of direction name plus mode ordinal, and the tank is stored
     * only when one exists.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("SingleblockInventoryVersion", INVENTORY_VERSION);
        tag.m_128365_("Items", items.serializeNBT());
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128405_("Progress", progress);
        tag.m_128405_("MaxProgress", maxProgress);
        tag.m_128405_("Status", status);
        tag.m_128405_("OperationEnergyRequired", operationEnergyRequired);
        tag.m_128405_("EffectiveEnergyPerTick", effectiveEnergyPerTick);
        tag.m_128379_("AutoInput", autoInput);
        tag.m_128379_("AutoOutput", autoOutput);
        tag.m_128379_("VoidExcess", voidExcess);
        tag.m_128405_("RedstoneMode", redstoneMode.ordinal());
        tag.m_128359_("ActiveRecipeId", activeRecipeId);
        ListTag sides = new ListTag();
        for (Direction direction : Direction.values()) {
            CompoundTag sideTag = new CompoundTag();
            sideTag.m_128359_("Direction", direction.m_122433_());
            sideTag.m_128405_("Mode", sideMode(direction).ordinal());
            sides.add(sideTag);
        }
        tag.m_128365_("SideModes", sides);
        if (fluidTank != null) {
            tag.m_128365_("Tank", fluidTank.writeToNBT(new CompoundTag()));
        }
    }

    /**
     * Missing keys fall back to defaults: MaxProgress to 200, Status to 0, ActiveRecipeId to the
     * placeholder, and out-of-range ordinals to IGNORED or DISABLED. Upgrade modifiers are
     * recomputed at the end because the item slots were just replaced.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.deserializeNBT(migratedItemsTag(tag.m_128469_("Items")));
        energy.setEnergyStored(tag.m_128451_("Energy"));
        progress = Math.max(0, tag.m_128451_("Progress"));
        maxProgress = tag.m_128441_("MaxProgress") ? Math.max(1, tag.m_128451_("MaxProgress")) : 200;
        status = tag.m_128441_("Status") ? tag.m_128451_("Status") : 0;
        operationEnergyRequired = Math.max(0, tag.m_128451_("OperationEnergyRequired"));
        effectiveEnergyPerTick = Math.max(0, tag.m_128451_("EffectiveEnergyPerTick"));
        autoInput = tag.m_128471_("AutoInput");
        autoOutput = tag.m_128471_("AutoOutput");
        voidExcess = tag.m_128471_("VoidExcess");
        redstoneMode = enumValue(RedstoneMode.values(), tag.m_128451_("RedstoneMode"), RedstoneMode.IGNORED);
        activeRecipeId = tag.m_128441_("ActiveRecipeId") ? tag.m_128461_("ActiveRecipeId") : NO_RECIPE_ID;
        // Entries with an unknown direction name are skipped, and faces missing from the list keep
        // their current mode.
        if (tag.m_128441_("SideModes")) {
            // 10 = compound tag type
            ListTag sides = tag.m_128437_("SideModes", 10);
            for (int i = 0; i < sides.size(); i++) {
                CompoundTag sideTag = sides.m_128728_(i);
                Direction direction = Direction.m_122402_(sideTag.m_128461_("Direction"));
                if (direction != null) {
                    setSideMode(direction, enumValue(MachineSideMode.values(), sideTag.m_128451_("Mode"), MachineSideMode.DISABLED));
                }
            }
        }
        if (fluidTank != null && tag.m_128441_("Tank")) {
            fluidTank.readFromNBT(tag.m_128469_("Tank"));
        }
        refreshUpgradeModifiers();
    }

    /**
     * Raises the stored Size to at least SLOT_COUNT so a save with fewer slots loads into the
     * six-slot layout, with items keeping their slot indices; a larger Size is left as is.
     * Example: Size 2 becomes 6.
     */
    private CompoundTag migratedItemsTag(CompoundTag savedItems) {
        CompoundTag migrated = savedItems.m_6426_();
        if (!migrated.m_128441_("Size") || migrated.m_128451_("Size") < SLOT_COUNT) {
            migrated.m_128405_("Size", SLOT_COUNT);
        }
        return migrated;
    }

    /**
     * With no side, the full handler is returned, which reaches every slot, upgrades included; a
     * face gets its filtered wrapper. Fluid is offered only when a tank exists, and energy is the
     * same on every face.
     */
    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            if (side == null) {
                return itemCap.cast();
            }
            return itemCapabilityFor(side).cast();
        }
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCap.cast();
        }
        if (cap == ForgeCapabilities.FLUID_HANDLER && fluidTank != null) {
            if (side == null) {
                return fluidCap.cast();
            }
            return fluidCapabilityFor(side).cast();
        }
        return super.getCapability(cap, side);
    }

    private LazyOptional<IItemHandler> itemCapabilityFor(Direction side) {
        return switch (side) {
            case NORTH -> northCap;
            case SOUTH -> southCap;
            case WEST -> westCap;
            case EAST -> eastCap;
            case UP -> upCap;
            case DOWN -> downCap;
        };
    }

    private LazyOptional<IFluidHandler> fluidCapabilityFor(Direction side) {
        return switch (side) {
            case NORTH -> northFluidCap;
            case SOUTH -> southFluidCap;
            case WEST -> westFluidCap;
            case EAST -> eastFluidCap;
            case UP -> upFluidCap;
            case DOWN -> downFluidCap;
        };
    }

    /**
     * Every capability is invalidated, including the empty fluid ones, so neighbours holding them
     * drop their references.
     */
    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemCap.invalidate();
        northCap.invalidate();
        southCap.invalidate();
        westCap.invalidate();
        eastCap.invalidate();
        upCap.invalidate();
        downCap.invalidate();
        energyCap.invalidate();
        fluidCap.invalidate();
        northFluidCap.invalidate();
        southFluidCap.invalidate();
        westFluidCap.invalidate();
        eastFluidCap.invalidate();
        upFluidCap.invalidate();
        downFluidCap.invalidate();
    }

    /**
     * Maps an ordinal back to a constant and returns the fallback for negative or too-large
     * values, such as a bad save entry or a menu write.
     */
    private static <E extends Enum<E>> E enumValue(E[] values, int ordinal, E fallback) {
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }

    /**
     * Lower 15 bits of the value clamped at 0; together with dataHigh this covers 0 to 2^30 - 1.
     * Example: 100000 gives low 1696 and high 3, since 3 * 32768 + 1696 = 100000.
     */
    private static int dataLow(int value) {
        return Math.max(0, value) & 0x7FFF;
    }

    private static int dataHigh(int value) {
        return (Math.max(0, value) >>> 15) & 0x7FFF;
    }

    /**
     * Result of a recipe lookup. energy and time are base values before upgrades, and the short
     * constructors fill the missing parts with empty stacks and a zero chance.
     */
    public record MachineRecipePlan(ResourceLocation recipeId, ItemStack result, ItemStack secondaryResult,
                                    float secondaryChance, FluidStack fluidResult, int energy, int time) {
        public MachineRecipePlan(ResourceLocation recipeId, ItemStack result, int energy, int time) {
            this(recipeId, result, ItemStack.f_41583_, 0.0F, FluidStack.EMPTY, energy, time);
        }

        public MachineRecipePlan(ResourceLocation recipeId, ItemStack result, ItemStack secondaryResult,
                                 float secondaryChance, int energy, int time) {
            this(recipeId, result, secondaryResult, secondaryChance, FluidStack.EMPTY, energy, time);
        }

        public MachineRecipePlan(ResourceLocation recipeId, ItemStack result, FluidStack fluidResult, int energy, int time) {
            this(recipeId, result, ItemStack.f_41583_, 0.0F, fluidResult, energy, time);
        }
    }

    /**
     * Per-face item view with two slots, or three when the secondary output exists: 0 maps to
     * input, 1 to output and 2 to secondary. Reads ignore the face's mode. Inserts need INPUT or
     * BOTH and reach only slot 0, extracts need OUTPUT or BOTH and reach only the output slots,
     * and upgrade slots are never visible.
     */
    private final class SidedItemHandler implements IItemHandler {
        private final Direction side;

        private SidedItemHandler(Direction side) {
            this.side = side;
        }

        @Override
        public int getSlots() {
            return hasSecondaryOutputSlot() ? 3 : 2;
        }

        @Override
        @NotNull
        public ItemStack getStackInSlot(int slot) {
            int mapped = mappedSlot(slot);
            return mapped < 0 ? ItemStack.f_41583_ : items.getStackInSlot(mapped);
        }

        @Override
        @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            MachineSideMode mode = sideMode(side);
            if (mode != MachineSideMode.INPUT && mode != MachineSideMode.BOTH) {
                return stack;
            }
            return slot == 0 ? items.insertItem(INPUT_SLOT, stack, simulate) : stack;
        }

        @Override
        @NotNull
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            MachineSideMode mode = sideMode(side);
            if (mode != MachineSideMode.OUTPUT && mode != MachineSideMode.BOTH) {
                return ItemStack.f_41583_;
            }
            int mapped = mappedSlot(slot);
            if (mapped == OUTPUT_SLOT || mapped == SECONDARY_OUTPUT_SLOT) {
                return items.extractItem(mapped, amount, simulate);
            }
            return ItemStack.f_41583_;
        }

        @Override
        public int getSlotLimit(int slot) {
            int mapped = mappedSlot(slot);
            return mapped < 0 ? 0 : items.getSlotLimit(mapped);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return slot == 0 && items.isItemValid(INPUT_SLOT, stack);
        }

        private int mappedSlot(int slot) {
            return switch (slot) {
                case 0 -> INPUT_SLOT;
                case 1 -> OUTPUT_SLOT;
                case 2 -> hasSecondaryOutputSlot() ? SECONDARY_OUTPUT_SLOT : -1;
                default -> -1;
            };
        }
    }

    /**
     * Per-face fluid view that never accepts fluid, so the tank is filled only by recipe results.
     * Drains need OUTPUT or BOTH on the face, or no face at all, and reads return a copy of the
     * tank's contents.
     */
    private final class SidedFluidHandler implements IFluidHandler {
        @Nullable
        private final Direction side;

        private SidedFluidHandler(@Nullable Direction side) {
            this.side = side;
        }

        @Override
        public int getTanks() {
            return fluidTank == null ? 0 : 1;
        }

        @Override
        @NotNull
        public FluidStack getFluidInTank(int tank) {
            return fluidTank == null || tank != 0 ? FluidStack.EMPTY : fluidTank.getFluid().copy();
        }

        @Override
        public int getTankCapacity(int tank) {
            return fluidTank == null || tank != 0 ? 0 : fluidTank.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, @NotNull FluidStack stack) {
            return false;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return 0;
        }

        @Override
        @NotNull
        public FluidStack drain(FluidStack resource, FluidAction action) {
            if (!canDrainSide() || fluidTank == null || resource.isEmpty()) {
                return FluidStack.EMPTY;
            }
            return fluidTank.drain(resource, action);
        }

        @Override
        @NotNull
        public FluidStack drain(int maxDrain, FluidAction action) {
            if (!canDrainSide() || fluidTank == null || maxDrain <= 0) {
                return FluidStack.EMPTY;
            }
            return fluidTank.drain(maxDrain, action);
        }

        private boolean canDrainSide() {
            if (side == null) {
                return true;
            }
            MachineSideMode mode = sideMode(side);
            return mode == MachineSideMode.OUTPUT || mode == MachineSideMode.BOTH;
        }
    }
}
