/*
 * A powered single-block machine that crafts from three input slots into a fourth output slot. On
 * each server tick it looks up a matching recipe, checks that the output slot has room and that
 * energy is available, spends a per-tick share of the recipe's energy and advances progress. When
 * progress reaches the recipe time, it takes one item for each non-empty ingredient and adds the
 * result. Progress, energy and a status code reach the menu through ContainerData, are saved to
 * NBT and are pushed to clients through setChangedAndSync. Items and energy are also exposed as
 * Forge capabilities.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.Optional;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.dorvavan.frontierworks.common.menu.StorageMatrixAssemblerMenu;
import net.dorvavan.frontierworks.common.recipe.StorageMatrixAssemblerRecipe;
import net.dorvavan.frontierworks.common.util.MutableEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StorageMatrixAssemblerBlockEntity extends SyncingBlockEntity implements MenuProvider {
    /**
     * Slots 0 to 2 are inputs, and index 3 is the single output, for four slots in total.
     */
    public static final int INPUT_SLOTS = 3;
    public static final int OUTPUT_SLOT = 3;
    public static final int SLOT_COUNT = 4;

    /**
     * isItemValid refuses the output slot, so menus and automation cannot insert there. The
     * machine fills that slot itself through setStackInSlot, which ItemStackHandler does not
     * validate. Every content change marks the block dirty and syncs it to clients.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return slot != OUTPUT_SLOT;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChangedAndSync();
        }
    };
    private final MutableEnergyStorage energy = new MutableEnergyStorage(50_000, 2_000);
    /**
     * Both capabilities hand out the same live handler objects the machine uses, so outside access
     * edits the real inventory and energy.
     */
    private final LazyOptional<IItemHandler> itemCap = LazyOptional.of(() -> items);
    private final LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);

    /**
     * Status codes set by tick: 1 running, 2 no matching recipe, 3 not enough energy, 4 output
     * blocked. The initial value is 0.
     */
    private int progress;
    private int maxProgress = 200;
    private int status = 0;

    /**
     * Seven synced values: 0 progress, 1 max progress, 2 and 3 the stored energy split into low
     * and high halves, 4 and 5 the capacity split the same way, 6 status.
     */
    private final ContainerData data = new ContainerData() {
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
                default -> 0;
            };
        }

        // Only progress, max progress, the low energy half and status are written back. Indices 3
        // to 5 are ignored here.
        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                case 1 -> maxProgress = value;
                case 2 -> energy.setEnergyStored(value);
                case 6 -> status = value;
                default -> {
                }
            }
        }

        @Override
        public int m_6499_() {
            return 7;
        }
    };

    public StorageMatrixAssemblerBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.STORAGE_MATRIX_ASSEMBLER_BE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, StorageMatrixAssemblerBlockEntity be) {
        be.tick();
    }

    /**
     * Each failing check sets a status and returns before progress moves. While output or power is
     * blocked, progress is held. It is reset to 0 only when no recipe matches.
     */
    private void tick() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        Optional<StorageMatrixAssemblerRecipe> recipe = findRecipe();
        if (recipe.isEmpty()) {
            progress = 0;
            maxProgress = 200;
            setStatus(2);
            return;
        }

        StorageMatrixAssemblerRecipe active = recipe.get();
        // maxProgress follows whichever recipe is active, so the menu's progress bar always uses
        // that recipe's time.
        maxProgress = active.time();
        ItemStack result = active.m_8043_(this.f_58857_.m_9598_());
        if (!canFitOutput(result)) {
            setStatus(4);
            return;
        }

        // Spreads the recipe's energy over its time, rounded up with a minimum of 1. For example,
        // 1000 FE over 300 ticks gives 3.33, rounded up to 4 FE per tick, and a recipe costing 0
        // still takes 1.
        int fePerTick = Math.max(1, (int) Math.ceil((double) active.energy() / active.time()));
        // The simulated extraction makes sure nothing is drained unless the whole per-tick amount
        // is available.
        if (energy.forceExtract(fePerTick, true) < fePerTick) {
            setStatus(3);
            return;
        }

        energy.forceExtract(fePerTick, false);
        progress++;
        setStatus(1);

        // Output room is checked again before finishing. If consumeInputs fails, progress stays at
        // or above maxProgress and completion is retried on a later tick.
        if (progress >= maxProgress && canFitOutput(result) && consumeInputs(active)) {
            insertOutput(result);
            progress = 0;
        }
        // Syncing on every running tick keeps the progress shown on clients current.
        setChangedAndSync();
    }

    private Optional<StorageMatrixAssemblerRecipe> findRecipe() {
        if (f_58857_ == null) return Optional.empty();
        // Matching sees only a container built from the three input slots, never the output slot.
        return f_58857_.m_7465_().m_44015_(FWContent.STORAGE_MATRIX_ASSEMBLING_TYPE.get(), inputContainer(), f_58857_);
    }

    private SimpleContainer inputContainer() {
        SimpleContainer container = new SimpleContainer(INPUT_SLOTS);
        for (int i = 0; i < INPUT_SLOTS; i++) {
            container.m_6836_(i, items.getStackInSlot(i));
        }
        return container;
    }

    /**
     * Two passes are used so that nothing is taken unless every non-empty ingredient matches.
     * Ingredient i is tested against slot i, so ingredient order is positional. Empty ingredients
     * are skipped in both passes, and each matched slot loses exactly one item.
     */
    private boolean consumeInputs(StorageMatrixAssemblerRecipe recipe) {
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            Ingredient ingredient = recipe.ingredients().get(i);
            if (ingredient.m_43947_()) continue;
            ItemStack stack = items.getStackInSlot(i);
            if (!ingredient.test(stack) || stack.m_41619_()) return false;
        }
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            if (recipe.ingredients().get(i).m_43947_()) continue;
            items.extractItem(i, 1, false);
        }
        return true;
    }

    /**
     * The result fits if the output is empty, or if it has the same item and tags and the combined
     * count stays within both the stack's maximum size and the slot limit. With a maximum of 64,
     * 60 plus 4 fits but 61 plus 4 does not.
     */
    private boolean canFitOutput(ItemStack result) {
        ItemStack existing = items.getStackInSlot(OUTPUT_SLOT);
        if (existing.m_41619_()) return true;
        return ItemStack.m_150942_(existing, result)
                && existing.m_41613_() + result.m_41613_() <= Math.min(existing.m_41741_(), items.getSlotLimit(OUTPUT_SLOT));
    }

    private void insertOutput(ItemStack result) {
        ItemStack existing = items.getStackInSlot(OUTPUT_SLOT);
        // An empty slot receives a copy of the result. Otherwise the existing stack grows and is
        // set back so that onContentsChanged fires.
        if (existing.m_41619_()) {
            items.setStackInSlot(OUTPUT_SLOT, result.m_41777_());
        } else {
            existing.m_41769_(result.m_41613_());
            items.setStackInSlot(OUTPUT_SLOT, existing);
        }
    }

    /**
     * The block's ACTIVE property is refreshed on every call, but a sync is sent only when the
     * status code actually changes.
     */
    private void setStatus(int nextStatus) {
        applyActiveState(nextStatus == 1);
        if (status != nextStatus) {
            status = nextStatus;
            setChangedAndSync();
        }
    }

    private void applyActiveState(boolean active) {
        if (f_58857_ == null) return;
        BlockState state = m_58900_();
        // The state is written only when the block has an ACTIVE property and its value differs.
        // Flag 3 both updates neighbours and notifies clients.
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

    /**
     * Scales progress onto 0 to 15. For example, 100 of 200 gives 1500 / 200 = 7. A maxProgress of
     * 0 or less gives 0 instead of dividing by zero.
     */
    public int getComparatorSignal() {
        return maxProgress <= 0 ? 0 : Math.min(15, progress * 15 / maxProgress);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.frontierworks.storage_matrix_assembler");
    }

    @Override
    @Nullable
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new StorageMatrixAssemblerMenu(containerId, playerInventory, this, data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Items", items.serializeNBT());
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128405_("Progress", progress);
        tag.m_128405_("MaxProgress", maxProgress);
        tag.m_128405_("Status", status);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.deserializeNBT(tag.m_128469_("Items"));
        energy.setEnergyStored(tag.m_128451_("Energy"));
        progress = tag.m_128451_("Progress");
        // A tag without MaxProgress falls back to 200, the same default tick uses when no recipe
        // matches.
        maxProgress = tag.m_128441_("MaxProgress") ? tag.m_128451_("MaxProgress") : 200;
        status = tag.m_128451_("Status");
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemCap.cast();
        if (cap == ForgeCapabilities.ENERGY) return energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemCap.invalidate();
        energyCap.invalidate();
    }

    // Energy values are split into 15-bit halves so they survive container data sync.
    private static int dataLow(int value) {
        return Math.max(0, value) & 0x7FFF;
    }

    /**
     * Bits 15 to 29 go in the high half, and negative values become 0. For example, 50_000 splits
     * into a low half of 17232 and a high half of 1, and 1 << 15 plus 17232 restores 50_000.
     */
    private static int dataHigh(int value) {
        return (Math.max(0, value) >>> 15) & 0x7FFF;
    }
}
