/*
 * Serves as the block entity for two hatch blocks, the maintenance hatch and the muffler hatch,
 * chosen by the constructor flag that also picks the block entity type. Both keep an ok flag that
 * menus read and write through data. A maintenance hatch can take a turbine item in its single
 * slot, expose that slot as an item handler capability and have the turbine worn down by
 * damageTurbine. It does so only while a nearby controller that supports turbines counts it as its
 * maintenance hatch. State is saved to NBT, and changes are pushed with setChangedAndSync.
 */
package net.dorvavan.frontierworks.common.blockentity;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.item.FrontierTurbineItem;
import net.dorvavan.frontierworks.common.menu.SimplePortMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimplePortBlockEntity extends SyncingBlockEntity implements MenuProvider {
    private final boolean maintenance;
    /**
     * Starts true, and a loaded tag without an Ok entry keeps it true.
     */
    private boolean ok = true;
    /**
     * The single turbine slot rechecks the nearby controllers on every validity test, and each
     * content change marks the entity and syncs it.
     */
    private final ItemStackHandler turbineItems = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return acceptsTurbines() && stack.m_41720_() instanceof FrontierTurbineItem;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChangedAndSync();
        }
    };
    private final LazyOptional<IItemHandler> turbineCap = LazyOptional.of(() -> turbineItems);
    /**
     * Menu view where index 0 is maintenance, 1 is ok and 2 is accepts-turbines, each as 0 or 1.
     * Only index 1 can be written back; writes to the others are ignored.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> maintenance ? 1 : 0;
                case 1 -> ok ? 1 : 0;
                case 2 -> acceptsTurbines() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            if (index == 1) {
                ok = value != 0;
            }
        }

        @Override
        public int m_6499_() {
            return 3;
        }
    };

    public SimplePortBlockEntity(BlockPos pos, BlockState state, boolean maintenance) {
        super(maintenance ? FWContent.MAINTENANCE_HATCH_BE.get() : FWContent.MUFFLER_HATCH_BE.get(), pos, state);
        this.maintenance = maintenance;
    }

    public boolean isMaintenance() {
        return maintenance;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean acceptsTurbines() {
        // Muffler hatches, and entities not yet placed in a level, never accept turbines.
        if (!maintenance || f_58857_ == null) {
            return false;
        }
        BlockPos min = f_58858_.m_7918_(-8, -4, -8);
        BlockPos max = f_58858_.m_7918_(8, 4, 8);
        // Scans a 17 x 9 x 17 box, 2601 positions, on every call. It stops at the first controller
        // that supports turbines and lists this position as its maintenance hatch.
        for (BlockPos checkPos : BlockPos.m_121940_(min, max)) {
            if (f_58857_.m_7702_(checkPos) instanceof AbstractFrontierMultiblockControllerBlockEntity<?> controller
                    && controller.supportsTurbines()
                    && controller.includesMaintenanceHatch(f_58858_)) {
                return true;
            }
        }
        return false;
    }

    public ItemStackHandler turbineItems() {
        return turbineItems;
    }

    public ItemStack turbineStack() {
        return turbineItems.getStackInSlot(0);
    }

    public void damageTurbine(int amount) {
        // Only maintenance hatches wear turbines. Zero or negative amounts are ignored, as are
        // empty or undamageable stacks below.
        if (!maintenance || amount <= 0) {
            return;
        }
        ItemStack stack = turbineStack();
        if (stack.m_41619_() || !stack.m_41763_()) {
            return;
        }
        // Adds the damage and removes the turbine once the total reaches max. For example, damage
        // 90 plus 15 against a max of 100 gives 105, so the slot is emptied, while 90 plus 5 gives
        // 95 and the stack is kept.
        int nextDamage = stack.m_41773_() + amount;
        if (nextDamage >= stack.m_41776_()) {
            turbineItems.setStackInSlot(0, ItemStack.f_41583_);
        } else {
            stack.m_41721_(nextDamage);
            // Setting the stack back into the slot runs onContentsChanged, so the new damage is
            // synced.
            turbineItems.setStackInSlot(0, stack);
        }
        setChangedAndSync();
    }

    public ContainerData data() {
        return data;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(maintenance
                ? "container.frontierworks.maintenance_hatch"
                : "container.frontierworks.muffler_hatch");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new SimplePortMenu(containerId, playerInventory, this, data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Maintenance is written but never read back in load, since the flag comes from the
        // constructor.
        tag.m_128379_("Maintenance", maintenance);
        tag.m_128379_("Ok", ok);
        tag.m_128365_("Turbine", turbineItems.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without Ok loads as true; the turbine slot is left untouched when the tag has no
        // Turbine entry.
        ok = !tag.m_128441_("Ok") || tag.m_128471_("Ok");
        if (tag.m_128441_("Turbine")) {
            turbineItems.deserializeNBT(tag.m_128469_("Turbine"));
        }
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The turbine handler is offered only while acceptsTurbines holds, so each capability
        // lookup repeats the area scan.
        if (acceptsTurbines() && cap == ForgeCapabilities.ITEM_HANDLER) {
            return turbineCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidates the cached turbine handler so holders of the capability drop their
        // reference.
        turbineCap.invalidate();
    }
}
