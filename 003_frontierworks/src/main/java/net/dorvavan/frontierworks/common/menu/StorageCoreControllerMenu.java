/*
 * Gives a multiblock controller screen a view with no controller slots: 36 player-inventory slots
 * plus a 28-value ContainerData read through typed accessors. Numbers and flags come from the
 * synced data, and two energy figures are rebuilt from pairs of 15-bit values. Text, the filter
 * stack and the hatch checks are asked of the block entity directly, each with fixed fallback text
 * when it is null. Every static factory finds the controller from the buffer the same way and
 * passes on only a different MenuType.
 */
package net.dorvavan.frontierworks.common.menu;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierMultiblockControllerBlockEntity;
import net.minecraft.core.BlockPos;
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

/**
 * One menu class serves every multiblock controller. The factories differ only in menu type, and
 * all share the same 28-value data layout and player-inventory-only slots.
 */
public class StorageCoreControllerMenu extends AbstractContainerMenu {
    private final AbstractFrontierMultiblockControllerBlockEntity<?> blockEntity;
    private final ContainerData data;

    public StorageCoreControllerMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        // The 28 values are indices 0..27, each read by one accessor below. The client copy starts
        // at zero until sync fills it.
        this(FWContent.STORAGE_CORE_CONTROLLER_MENU.get(), containerId, playerInventory,
            getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    /**
     * The lookup accepts any AbstractFrontierMultiblockControllerBlockEntity, so the menu type is
     * never checked against the kind of controller found.
     */
    public static StorageCoreControllerMenu circuitAssembly(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.CIRCUIT_ASSEMBLY_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu chemicalTower(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.CHEMICAL_TOWER_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu bulkPressLine(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.BULK_PRESS_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu oreRefineryArray(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.ORE_REFINERY_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu reactantColumn(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.REACTANT_COLUMN_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu coolantPlant(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.COOLANT_PLANT_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu heatExchanger(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.HEAT_EXCHANGER_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu frontierDynamo(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.FRONTIER_DYNAMO_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu patternFoundry(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.PATTERN_FOUNDRY_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu wariumLeachingVat(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.WARIUM_LEACHING_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu heavyAssemblyGantry(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.HEAVY_ASSEMBLY_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu satelliteCleanroom(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.SATELLITE_CLEANROOM_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu orbitalFabricationDock(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.ORBITAL_FABRICATION_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    public static StorageCoreControllerMenu dimensionalStabilizer(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return new StorageCoreControllerMenu(FWContent.DIMENSIONAL_STABILIZER_CONTROLLER_MENU.get(), containerId,
            playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(28));
    }

    /**
     * Shared by every factory and by the buffer constructor. Slots are added before the data is
     * registered with m_38884_, and none of them belongs to the controller.
     */
    public StorageCoreControllerMenu(MenuType<?> menuType, int containerId, Inventory playerInventory,
                                     AbstractFrontierMultiblockControllerBlockEntity<?> blockEntity, ContainerData data) {
        super(menuType, containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        addPlayerInventory(playerInventory);
        m_38884_(data);
    }

    private static AbstractFrontierMultiblockControllerBlockEntity<?> getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        // Throws IllegalStateException when the lookup gives anything other than a controller
        // subclass, including nothing, so buffer-built menus never hold null.
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        if (blockEntity instanceof AbstractFrontierMultiblockControllerBlockEntity<?> controller) {
            return controller;
        }
        throw new IllegalStateException("Expected Frontier Works multiblock controller block entity");
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player indices 9..35 starting at y 240; e.g. row 2, col 0 is index 27 at (8,
                // 276).
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 240 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0..8 at y 298, 22 below the last main row.
            m_38897_(new Slot(inventory, col, 8 + col * 18, 298));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns f_41583_ for every index without reading or changing any slot.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // A null block entity gives false. Otherwise each coordinate from m_58899_ is offset by
        // 0.5, and the m_20275_ result must not exceed 64.0.
        return blockEntity != null
            && player.m_20275_(blockEntity.m_58899_().m_123341_() + 0.5,
            blockEntity.m_58899_().m_123342_() + 0.5,
            blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    public boolean formed() {
        // Any non-zero value counts as true, the same rule every boolean accessor here uses.
        return data.m_6413_(0) != 0;
    }

    public int progress() {
        return data.m_6413_(1);
    }

    public int maxProgress() {
        // Clamped to at least 1: 0 or a negative value reads as 1, while 250 stays 250.
        return Math.max(1, data.m_6413_(2));
    }

    public int energy() {
        // Low half at index 3, high half at index 26; the pair need not be adjacent, since
        // combined takes both indices.
        return combined(3, 26);
    }

    public int status() {
        return data.m_6413_(4);
    }

    public int parallel() {
        // Also clamped to at least 1, unlike the bus and hatch counts, which can read 0.
        return Math.max(1, data.m_6413_(5));
    }

    public boolean hasInvalidPosition() {
        // Pairs with invalidX/Y/Z at indices 7..9, which are read as raw ints regardless of this
        // flag.
        return data.m_6413_(6) != 0;
    }

    public int invalidX() {
        return data.m_6413_(7);
    }

    public int invalidY() {
        return data.m_6413_(8);
    }

    public int invalidZ() {
        return data.m_6413_(9);
    }

    public int inputBusCount() {
        // Indices 10..15 are plain counts passed through with no clamping.
        return data.m_6413_(10);
    }

    public int outputBusCount() {
        return data.m_6413_(11);
    }

    public int energyHatchCount() {
        return data.m_6413_(12);
    }

    public int recipeCount() {
        return data.m_6413_(13);
    }

    public int inputStackCount() {
        return data.m_6413_(14);
    }

    public int fluidHatchCount() {
        return data.m_6413_(15);
    }

    public boolean enabled() {
        // Indices 16..19 are four independent flags.
        return data.m_6413_(16) != 0;
    }

    public boolean recipeLocked() {
        return data.m_6413_(17) != 0;
    }

    public boolean batchMode() {
        return data.m_6413_(18) != 0;
    }

    public boolean inputSeparation() {
        return data.m_6413_(19) != 0;
    }

    public int outputMode() {
        // Returned raw; outputModeName() asks the block entity for the text rather than mapping
        // this number.
        return data.m_6413_(20);
    }

    public boolean inputFilterEnabled() {
        return data.m_6413_(21) != 0;
    }

    public int plannedBatchCount() {
        // Passed through with no clamping, so 0 stays 0.
        return data.m_6413_(22);
    }

    public int operationEnergyRequired() {
        // Low half at index 23, high half at index 27; e.g. low 500 and high 3 give 3 * 32768 +
        // 500 = 98804.
        return combined(23, 27);
    }

    // Joins the 15-bit halves the controller splits its FE figures into.
    private int combined(int lowIndex, int highIndex) {
        // The shift binds tighter than & and |, so this reads as ((high & 0x7FFF) << 15) | (low &
        // 0x7FFF). The result lies in 0..1073741823, reached when both halves are 0x7FFF.
        return (data.m_6413_(highIndex) & 0x7FFF) << 15 | data.m_6413_(lowIndex) & 0x7FFF;
    }

    public boolean hasMaintenanceHatch() {
        // True if either the synced flag at index 24 or the live block entity says so; the null
        // check keeps a null block entity from being queried.
        return data.m_6413_(24) != 0 || blockEntity != null && blockEntity.hasMaintenanceHatch();
    }

    public boolean hasMufflerHatch() {
        // Same rule as the maintenance check, using index 25.
        return data.m_6413_(25) != 0 || blockEntity != null && blockEntity.hasMufflerHatch();
    }

    public String inputSummary() {
        // The text accessors read the block entity directly, not the synced data, and each has its
        // own fallback when it is null.
        return blockEntity == null ? "none" : blockEntity.inputSummary();
    }

    public String missingSummary() {
        return blockEntity == null ? "" : blockEntity.missingSummary();
    }

    public String structureProblemSummary() {
        // Unlike the other summaries, the null fallback here is a sentence rather than "none".
        return blockEntity == null ? "Structure not checked yet" : blockEntity.structureProblemSummary();
    }

    public String inputBusFilterSummary() {
        return blockEntity == null ? "none" : blockEntity.inputBusFilterSummary();
    }

    public ItemStack inputBusFilterStack() {
        // Falls back to f_41583_ when there is no block entity.
        return blockEntity == null ? ItemStack.f_41583_ : blockEntity.inputBusFilterStack();
    }

    public String turbineSummary() {
        return blockEntity == null ? "none" : blockEntity.turbineSummary();
    }

    public String outputSummary() {
        return blockEntity == null ? "none" : blockEntity.outputSummary();
    }

    public String fluidSummary() {
        return blockEntity == null ? "none" : blockEntity.fluidSummary();
    }

    public String machineName() {
        return blockEntity == null ? "Unknown Machine" : blockEntity.machineName();
    }

    public String structureId() {
        return blockEntity == null ? "unknown" : blockEntity.structureId();
    }

    public String activeRecipeId() {
        return blockEntity == null ? "none" : blockEntity.activeRecipeId();
    }

    public String lockedRecipeId() {
        return blockEntity == null ? "none" : blockEntity.lockedRecipeId();
    }

    public String outputModeName() {
        // The null fallback is a mode name rather than "none".
        return blockEntity == null ? "Void nothing" : blockEntity.outputModeName();
    }

    public String filteredInputSummary() {
        return blockEntity == null ? "none" : blockEntity.filteredInputSummary();
    }

    public BlockPos blockPos() {
        // Unlike every other accessor this has no null fallback, so it needs a non-null block
        // entity.
        return blockEntity.m_58899_();
    }
}
