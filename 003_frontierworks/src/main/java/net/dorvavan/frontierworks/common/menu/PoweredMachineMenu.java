/*
 * Builds the shared menu for powered machines: an input slot, a primary output, three upgrade
 * slots and, only when the machine has a secondary output, a sixth slot. These are followed by the
 * player's 36 slots and 28 synced integers. The machine slot count, 5 or 6, fixes where the player
 * slots begin and so sets every shift-click range. Getters decode the synced entries, with wide
 * values split into two 15-bit halves and enums sent as ordinals. The recipe, the fluid name and
 * the oil pump details come from the block entity itself.
 */
package net.dorvavan.frontierworks.common.menu;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierPoweredMachineBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.OilPumpBlockEntity;
import net.dorvavan.frontierworks.common.singleblock.MachineSideMode;
import net.dorvavan.frontierworks.common.singleblock.RedstoneMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

public class PoweredMachineMenu extends AbstractContainerMenu {
    private final AbstractFrontierPoweredMachineBlockEntity blockEntity;
    private final ContainerData data;
    /**
     * Either 5 or 6, fixed in the constructor; menu index machineSlotCount is the first player
     * slot.
     */
    private final int machineSlotCount;

    public PoweredMachineMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Twenty-eight entries cover every index the getters read, 0 through 27.
        this(containerId, playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public PoweredMachineMenu(int containerId, Inventory playerInventory, AbstractFrontierPoweredMachineBlockEntity blockEntity, ContainerData data) {
        super((MenuType) FWContent.POWERED_MACHINE_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        // Must agree with the slots added below: the sixth slot exists only when
        // hasSecondaryOutputSlot is true.
        this.machineSlotCount = blockEntity.hasSecondaryOutputSlot() ? 6 : 5;
        this.m_38897_(new SlotItemHandler(blockEntity.items(), 0, 62, 54));
        // With a secondary output, the primary output moves left to x 140 so the secondary fits at
        // 162; otherwise it sits at 151.
        int primaryOutputX = blockEntity.hasSecondaryOutputSlot() ? 140 : 151;
        this.m_38897_(new SlotItemHandler(blockEntity.items(), 1, primaryOutputX, 54) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        for (int i = 0; i < 3; i++) {
            // Handler slots 2 to 4 stack vertically at y 34, 54 and 74, and each takes only stacks
            // that isUpgradeItem accepts.
            int upgradeSlot = 2 + i;
            this.m_38897_(new SlotItemHandler(blockEntity.items(), upgradeSlot, 214, 34 + i * 20) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return blockEntity.isUpgradeItem(stack);
                }
            });
        }
        // Added last among the machine slots, so this slot has menu index 5 and handler index 5,
        // and exists only for such machines.
        if (blockEntity.hasSecondaryOutputSlot()) {
            this.m_38897_(new SlotItemHandler(blockEntity.items(), 5, 162, 54) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return false;
                }
            });
        }
        // Player slots begin right after the machine slots, at menu index machineSlotCount.
        addPlayerInventory(playerInventory);
        this.m_38884_(data);
    }

    private static AbstractFrontierPoweredMachineBlockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        if (blockEntity instanceof AbstractFrontierPoweredMachineBlockEntity poweredMachine) {
            return poweredMachine;
        }
        throw new IllegalStateException("Expected Frontier Works powered machine block entity");
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 sit at y 136, 154 and 172; the hotbar below sits at y
                // 194.
                this.m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 136 + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inventory, col, 8 + col * 18, 194));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack copy = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            copy = stack.m_41777_();
            // From any machine slot, the stack goes to the player slots, filled from the end.
            if (index < machineSlotCount) {
                if (!this.m_38903_(stack, machineSlotCount, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else if (blockEntity.isUpgradeItem(stack)) {
                if (!this.m_38903_(stack, 2, 5, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (blockEntity.items().isItemValid(0, stack)) {
                if (!this.m_38903_(stack, 0, 1, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (index < machineSlotCount + 27) {
                if (!this.m_38903_(stack, machineSlotCount + 27, this.f_38839_.size(), false)) {
                    return ItemStack.f_41583_;
                }
            } else if (!this.m_38903_(stack, machineSlotCount, machineSlotCount + 27, false)) {
                return ItemStack.f_41583_;
            }

            // An emptied source slot is cleared; otherwise m_6654_ is called so the partial move
            // is kept.
            if (stack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return this.blockEntity != null
                && player.m_20275_(this.blockEntity.m_58899_().m_123341_() + 0.5, this.blockEntity.m_58899_().m_123342_() + 0.5,
                this.blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    public BlockPos blockPos() {
        return this.blockEntity.m_58899_();
    }

    public int progress() {
        return this.data.m_6413_(0);
    }

    public int maxProgress() {
        // At least 1, so a synced 0 reads as 1.
        return Math.max(1, this.data.m_6413_(1));
    }

    public int energy() {
        return this.combined(2, 3);
    }

    public int maxEnergy() {
        // Joined from entries 4 and 5, then raised to 1 if both are 0.
        return Math.max(1, this.combined(4, 5));
    }

    public int status() {
        return this.data.m_6413_(6);
    }

    public int operationEnergyRequired() {
        // Entries 7 to 10 hold two more split values, each joined by combined.
        return this.combined(7, 8);
    }

    public int effectiveEnergyPerTick() {
        return this.combined(9, 10);
    }

    public RedstoneMode redstoneMode() {
        // Entry 11 holds an ordinal; a value outside the enum's range falls back to IGNORED.
        return enumValue(RedstoneMode.values(), this.data.m_6413_(11), RedstoneMode.IGNORED);
    }

    public boolean autoInput() {
        // Entries 12, 13 and 27 read as true for any nonzero value.
        return this.data.m_6413_(12) != 0;
    }

    public boolean autoOutput() {
        return this.data.m_6413_(13) != 0;
    }

    public int speedComponents() {
        // The component counts in entries 14 to 16 are single unpacked entries.
        return this.data.m_6413_(14);
    }

    public int efficiencyComponents() {
        return this.data.m_6413_(15);
    }

    public int capacityComponents() {
        return this.data.m_6413_(16);
    }

    public MachineSideMode sideMode(Direction direction) {
        // No default branch is needed because the switch covers all six Direction constants. An
        // out-of-range ordinal in the chosen entry gives DISABLED.
        int index = switch (direction) {
            case NORTH -> 17;
            case SOUTH -> 18;
            case WEST -> 19;
            case EAST -> 20;
            case UP -> 21;
            case DOWN -> 22;
        };
        return enumValue(MachineSideMode.values(), this.data.m_6413_(index), MachineSideMode.DISABLED);
    }

    public String activeRecipeId() {
        // Read from the block entity, not from the synced data.
        return this.blockEntity.activeRecipeId();
    }

    public int fluidAmount() {
        return this.combined(23, 24);
    }

    public int fluidCapacity() {
        // Unlike maxEnergy this has no floor of 1, so it reads 0 when both halves are 0.
        return this.combined(25, 26);
    }

    public String fluidName() {
        return this.blockEntity.fluidName();
    }

    public boolean voidExcess() {
        return this.data.m_6413_(27) != 0;
    }

    public boolean hasSecondaryOutputSlot() {
        return this.blockEntity.hasSecondaryOutputSlot();
    }

    public boolean isOilPump() {
        // Each oil getter tests the block entity's type and gives 0, the text none, or false for
        // any other machine.
        return this.blockEntity instanceof OilPumpBlockEntity;
    }

    public int oilRateMbPerSecond() {
        return this.blockEntity instanceof OilPumpBlockEntity oilPump ? oilPump.lastRateMbPerSecond() : 0;
    }

    public String oilReservoirLabel() {
        return this.blockEntity instanceof OilPumpBlockEntity oilPump ? oilPump.reservoirLabel() : "none";
    }

    public String oilHoseLabel() {
        return this.blockEntity instanceof OilPumpBlockEntity oilPump ? oilPump.hoseStateLabel() : "none";
    }

    public int oilHoseDepth() {
        return this.blockEntity instanceof OilPumpBlockEntity oilPump ? oilPump.hoseDepth() : 0;
    }

    public boolean oilHoseLocked() {
        return this.blockEntity instanceof OilPumpBlockEntity oilPump && oilPump.hoseLocked();
    }

    public boolean oilHoseBlocked() {
        return this.blockEntity instanceof OilPumpBlockEntity oilPump && oilPump.hoseBlocked();
    }

    private static <E extends Enum<E>> E enumValue(E[] values, int ordinal, E fallback) {
        // With three constants, ordinal 3 is out of range and yields the fallback, as does any
        // negative value.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }

    private int combined(int lowIndex, int highIndex) {
        // Both halves are masked to 15 bits, so the largest result is 32767 × 32768 + 32767 =
        // 1073741823.
        int low = this.data.m_6413_(lowIndex) & 0x7FFF;
        int high = this.data.m_6413_(highIndex) & 0x7FFF;
        return (high << 15) | low;
    }
}
