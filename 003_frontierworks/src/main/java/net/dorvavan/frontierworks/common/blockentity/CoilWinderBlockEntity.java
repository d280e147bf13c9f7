/*
 * Runs a single-block machine that winds items from three input slots into one output slot, using
 * stored energy and, for some recipes, fluid from its tank. On each tick, tick finds a recipe
 * matching the input slots, then checks fluid, output room and energy in that order. It spends
 * energy every tick it advances, and on completion consumes one item per ingredient, drains the
 * recipe's fluid and adds the result to the output slot. Progress, status and the recipe id are
 * shared by tick, the menu data block, the comparator signal and NBT save and load.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.Optional;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.dorvavan.frontierworks.common.menu.CoilWinderMenu;
import net.dorvavan.frontierworks.common.recipe.CoilWindingRecipe;
import net.dorvavan.frontierworks.common.util.MutableEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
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

public class CoilWinderBlockEntity extends SyncingBlockEntity implements MenuProvider {
    /**
     * Slots 0 to 2 are inputs and slot 3 is the output, so the input count doubles as the output
     * slot index and SLOT_COUNT covers both.
     */
    public static final int INPUT_SLOTS = 3;
    public static final int OUTPUT_SLOT = 3;
    public static final int SLOT_COUNT = 4;

    private static final int ENERGY_CAPACITY = 50_000;
    private static final int ENERGY_TRANSFER = 1_500;
    private static final int FLUID_CAPACITY = 1_000;

    /**
     * Item handler shared with menus and neighbours; any slot change marks the block changed and
     * syncs it.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Rejects insertion through the handler into the output slot; insertOutput writes
            // there with setStackInSlot instead.
            return slot != OUTPUT_SLOT;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChangedAndSync();
        }
    };
    private final MutableEnergyStorage energy = new MutableEnergyStorage(ENERGY_CAPACITY, ENERGY_TRANSFER);
    private final FluidTank tank = new FluidTank(FLUID_CAPACITY) {
        @Override
        protected void onContentsChanged() {
            setChangedAndSync();
        }
    };
    private final LazyOptional<IItemHandler> itemCap = LazyOptional.of(() -> items);
    private final LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);
    private final LazyOptional<IFluidHandler> fluidCap = LazyOptional.of(() -> tank);

    /**
     * progress counts ticks of the current run; maxProgress holds the recipe's time, with 160 used
     * when no recipe matches or none was saved.
     */
    private int progress;
    private int maxProgress = 160;
    /**
     * Set by tick through setStatus: 0 no input, 1 running, 2 input without a matching recipe, 3
     * short of energy, 4 output blocked, 27 required fluid missing.
     */
    private int status = 0;
    private String activeRecipeId = "none";

    /**
     * Eleven values shared with the menu; amounts that may need more than fifteen bits are split
     * by dataLow and dataHigh into two entries each.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            // Indices 0, 1 and 6 pass progress, maxProgress and status through unchanged; pairs
            // 2-3, 4-5, 7-8 and 9-10 carry stored energy, energy capacity, fluid amount and tank
            // capacity as low then high halves; unknown indices read as 0.
            return switch (index) {
                case 0 -> progress;
                case 1 -> maxProgress;
                case 2 -> dataLow(energy.getEnergyStored());
                case 3 -> dataHigh(energy.getEnergyStored());
                case 4 -> dataLow(energy.getMaxEnergyStored());
                case 5 -> dataHigh(energy.getMaxEnergyStored());
                case 6 -> status;
                case 7 -> dataLow(tank.getFluidAmount());
                case 8 -> dataHigh(tank.getFluidAmount());
                case 9 -> dataLow(tank.getCapacity());
                case 10 -> dataHigh(tank.getCapacity());
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            // Only indices 0, 1, 2 and 6 are written back, with progress clamped to at least 0 and
            // maxProgress to at least 1; writes to any other index are ignored.
            switch (index) {
                case 0 -> progress = Math.max(0, value);
                case 1 -> maxProgress = Math.max(1, value);
                case 2 -> energy.setEnergyStored(value);
                case 6 -> status = value;
                default -> {
                }
            }
        }

        @Override
        public int m_6499_() {
            return 11;
        }
    };

    public CoilWinderBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.COIL_WINDER_BE.get(), pos, state);
    }

    /**
     * Static entry point for the block's ticker; it delegates to the instance so tick can use
     * private state.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CoilWinderBlockEntity be) {
        be.tick();
    }

    private void tick() {
        // Returns at once when f_58857_ is null or its f_46443_ flag is set, so recipe work only
        // runs where both checks pass.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        Optional<CoilWindingRecipe> recipe = findRecipe();
        // With no matching recipe the run is reset, and the status separates an empty machine (0)
        // from one whose inputs match nothing (2).
        if (recipe.isEmpty()) {
            progress = 0;
            maxProgress = 160;
            activeRecipeId = "none";
            setStatus(hasAnyInput() ? 2 : 0);
            return;
        }

        CoilWindingRecipe active = recipe.get();
        activeRecipeId = active.m_6423_().toString();
        maxProgress = active.time();
        // Missing or insufficient fluid resets progress to zero, whereas the output and energy
        // checks below keep progress and only pause.
        if (active.hasFluidIngredient() && !active.hasFluid(tank.getFluid())) {
            progress = 0;
            setStatus(27);
            return;
        }

        ItemStack result = active.result();
        if (!canFitOutput(result)) {
            setStatus(4);
            return;
        }

        // Spreads the recipe's energy over its time, rounding up and never below 1; for example
        // 1000 energy over 300 ticks gives ceil(3.33) = 4 per tick, 1200 over the whole run.
        int fePerTick = Math.max(1, (int) Math.ceil((double) active.energy() / active.time()));
        // Simulates first so that a short supply takes nothing and the tick passes idle with
        // status 3.
        if (energy.forceExtract(fePerTick, true) < fePerTick) {
            setStatus(3);
            return;
        }

        energy.forceExtract(fePerTick, false);
        progress++;
        setStatus(1);

        // consumeInputs comes last in the condition, so items are only taken once progress is
        // complete and the result fits; if an ingredient cannot be matched, progress stays at
        // maxProgress and the check repeats on later ticks.
        if (progress >= maxProgress && canFitOutput(result) && consumeInputs(active)) {
            // Fluid is drained only after the items were taken, so a failed consume leaves the
            // tank untouched.
            if (active.hasFluidIngredient()) {
                tank.drain(active.fluidIngredient().amount(), IFluidHandler.FluidAction.EXECUTE);
            }
            insertOutput(result);
            progress = 0;
        }
        setChangedAndSync();
    }

    private Optional<CoilWindingRecipe> findRecipe() {
        if (f_58857_ == null) {
            return Optional.empty();
        }
        // Matches against a container built from the three input slots only, so the output slot
        // never affects which recipe is found.
        return f_58857_.m_7465_().m_44015_(FWContent.COIL_WINDING_TYPE.get(), inputContainer(), f_58857_);
    }

    private SimpleContainer inputContainer() {
        SimpleContainer container = new SimpleContainer(INPUT_SLOTS);
        for (int i = 0; i < INPUT_SLOTS; i++) {
            container.m_6836_(i, items.getStackInSlot(i));
        }
        return container;
    }

    private boolean hasAnyInput() {
        for (int i = 0; i < INPUT_SLOTS; i++) {
            if (!items.getStackInSlot(i).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns each ingredient to the first input slot that still has an unclaimed item it accepts,
     * counting claims per slot so two ingredients cannot share one item. With two copper
     * ingredients, slot 0 holding 1 and slot 1 holding 3, the first claims slot 0 and the second
     * slot 1. Items are extracted only after every ingredient matched, so a failed match removes
     * nothing.
     */
    private boolean consumeInputs(CoilWindingRecipe recipe) {
        int[] usedCounts = new int[INPUT_SLOTS];
        int[] matchedSlots = new int[recipe.ingredients().size()];
        for (int i = 0; i < matchedSlots.length; i++) {
            matchedSlots[i] = -1;
        }
        for (int ingredientIndex = 0; ingredientIndex < recipe.ingredients().size(); ingredientIndex++) {
            Ingredient ingredient = recipe.ingredients().get(ingredientIndex);
            // Ingredients for which m_43947_ is true keep slot -1 and take no item.
            if (ingredient.m_43947_()) {
                continue;
            }
            boolean matched = false;
            for (int slot = 0; slot < INPUT_SLOTS; slot++) {
                ItemStack stack = items.getStackInSlot(slot);
                if (!stack.m_41619_() && stack.m_41613_() > usedCounts[slot] && ingredient.test(stack)) {
                    usedCounts[slot]++;
                    matchedSlots[ingredientIndex] = slot;
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        for (int matchedSlot : matchedSlots) {
            if (matchedSlot >= 0) {
                items.extractItem(matchedSlot, 1, false);
            }
        }
        return true;
    }

    /**
     * True when the result or the output slot is empty; otherwise m_150942_ must accept both
     * stacks and the combined count must stay within both m_41741_ and the slot limit, e.g. 60
     * held plus 4 made fits a limit of 64 but plus 5 does not.
     */
    private boolean canFitOutput(ItemStack result) {
        if (result.m_41619_()) {
            return true;
        }
        ItemStack existing = items.getStackInSlot(OUTPUT_SLOT);
        if (existing.m_41619_()) {
            return true;
        }
        return ItemStack.m_150942_(existing, result)
                && existing.m_41613_() + result.m_41613_() <= Math.min(existing.m_41741_(), items.getSlotLimit(OUTPUT_SLOT));
    }

    /**
     * Does not limit the count itself; tick calls canFitOutput before this.
     */
    private void insertOutput(ItemStack result) {
        if (result.m_41619_()) {
            return;
        }
        ItemStack existing = items.getStackInSlot(OUTPUT_SLOT);
        if (existing.m_41619_()) {
            items.setStackInSlot(OUTPUT_SLOT, result.m_41777_());
        } else {
            ItemStack copy = existing.m_41777_();
            copy.m_41769_(result.m_41613_());
            items.setStackInSlot(OUTPUT_SLOT, copy);
        }
    }

    /**
     * The block's ACTIVE property follows status 1 on every call, while marking changed and
     * syncing happen only when the status number actually changes.
     */
    private void setStatus(int nextStatus) {
        applyActiveState(nextStatus == 1);
        if (status != nextStatus) {
            status = nextStatus;
            setChangedAndSync();
        }
    }

    private void applyActiveState(boolean active) {
        if (f_58857_ == null) {
            return;
        }
        BlockState state = m_58900_();
        // Touches only block states that have the ACTIVE property, and only when its value
        // differs, so repeated calls do not rewrite the block.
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

    public String activeRecipeId() {
        return activeRecipeId;
    }

    public String fluidName() {
        FluidStack stack = tank.getFluid();
        if (stack.isEmpty()) {
            return "empty";
        }
        ResourceLocation id = ForgeRegistries.FLUIDS.getKey(stack.getFluid());
        return id == null ? "unknown" : id.toString();
    }

    /**
     * Scales progress to 0 to 15; 80 of 160 gives 80 * 15 / 160 = 7, capped at 15, and the guard
     * on maxProgress avoids division by zero.
     */
    public int getComparatorSignal() {
        if (maxProgress <= 0) {
            return 0;
        }
        return Math.min(15, progress * 15 / maxProgress);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.frontierworks.coil_winder");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new CoilWinderMenu(containerId, playerInventory, this, data);
    }

    /**
     * Saves every value that the load method below restores, under the same keys.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Items", items.serializeNBT());
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128365_("Tank", tank.writeToNBT(new CompoundTag()));
        tag.m_128405_("Progress", progress);
        tag.m_128405_("MaxProgress", maxProgress);
        tag.m_128405_("Status", status);
        tag.m_128359_("ActiveRecipeId", activeRecipeId);
    }

    /**
     * Missing keys fall back to defaults: maxProgress 160, status 0 and recipe id "none"; progress
     * is clamped to at least 0 and maxProgress to at least 1, keeping the comparator division
     * valid, and the tank is read only when its tag exists.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.deserializeNBT(tag.m_128469_("Items"));
        energy.setEnergyStored(tag.m_128451_("Energy"));
        if (tag.m_128441_("Tank")) {
            tank.readFromNBT(tag.m_128469_("Tank"));
        }
        progress = Math.max(0, tag.m_128451_("Progress"));
        maxProgress = tag.m_128441_("MaxProgress") ? Math.max(1, tag.m_128451_("MaxProgress")) : 160;
        status = tag.m_128441_("Status") ? tag.m_128451_("Status") : 0;
        activeRecipeId = tag.m_128441_("ActiveRecipeId") ? tag.m_128461_("ActiveRecipeId") : "none";
    }

    /**
     * The same item, energy and fluid handlers are returned for every side, including a null side.
     */
    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemCap.cast();
        }
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCap.cast();
        }
        if (cap == ForgeCapabilities.FLUID_HANDLER) {
            return fluidCap.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * All three LazyOptionals are invalidated together with the inherited capabilities, so holders
     * stop using the handlers.
     */
    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemCap.invalidate();
        energyCap.invalidate();
        fluidCap.invalidate();
    }

    /**
     * Low fifteen bits of the value, with negatives treated as 0; 50000 gives 50000 & 0x7fff =
     * 17232.
     */
    private static int dataLow(int value) {
        return Math.max(0, value) & 0x7fff;
    }

    /**
     * The fifteen bits above the low half; 50000 gives 1, and 1 * 32768 + 17232 rebuilds 50000,
     * while bits above the thirtieth are dropped.
     */
    private static int dataHigh(int value) {
        return (Math.max(0, value) >>> 15) & 0x7fff;
    }
}
