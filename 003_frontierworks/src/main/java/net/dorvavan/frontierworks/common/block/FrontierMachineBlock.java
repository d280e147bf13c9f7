/*
 * Defines one block class shared by every machine, multiblock controller and port, with a final
 * FrontierMachineRole choosing its behaviour. The role decides which block entity m_142194_
 * creates, which static serverTick m_142354_ wires up, whether m_7278_ reports true, and which
 * roles emit light. Block state holds FACING, FORMED, ACTIVE and six EDGE flags. All of them start
 * false on creation and placement, and nothing in this class sets them to true. When
 * level.f_46443_ is false, placing or using a controller calls its validateStructure, and using
 * any block opens its block entity's menu when that entity provides one.
 */
package net.dorvavan.frontierworks.common.block;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierMultiblockControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierPoweredMachineBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.BulkPressControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.ChemicalTowerControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.CircuitAssemblyControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.CoilWinderBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.CoolantPlantControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.DimensionalStabilizerControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.EnergyInputHatchBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.EnergyOutputHatchBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.FluidHatchBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.FrontierDynamoControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.FrontierMagmaCrucibleBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.FrontierPulverizerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.HeatExchangerControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.HeavyAssemblyControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.ItemBusBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.OilPumpBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.OrbitalFabricationControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.OreRefineryControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.PatternFoundryControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.PoweredFurnaceBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.ReactantColumnControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.SatelliteCleanroomControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.SimplePortBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.StorageCoreControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.StorageMatrixAssemblerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.WariumLeachingControllerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Adding a FrontierMachineRole constant means revisiting m_142194_, m_142354_, m_7278_ and
 * getLightEmission, since each lists roles on its own. Only m_142194_ refuses to compile until the
 * new role is covered.
 */
public class FrontierMachineBlock extends BaseEntityBlock implements EntityBlock {
    /**
     * FACING reuses the DirectionProperty held in HorizontalDirectionalBlock.f_54117_ instead of
     * declaring a new one, so it shares that property's allowed values.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * FORMED decides the controller light level in getLightEmission. This class only ever assigns
     * it false.
     */
    public static final BooleanProperty FORMED = BooleanProperty.m_61465_("formed");
    /**
     * ACTIVE is read only for OIL_PUMP in getLightEmission. This class only ever assigns it false.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");
    /**
     * The six EDGE flags are registered and reset to false here but never read in this class. Keep
     * all three property lists (constructor, m_5573_, m_7926_) in step if any of them is renamed
     * or removed.
     */
    public static final BooleanProperty EDGE_NORTH = BooleanProperty.m_61465_("edge_north");
    public static final BooleanProperty EDGE_SOUTH = BooleanProperty.m_61465_("edge_south");
    public static final BooleanProperty EDGE_EAST = BooleanProperty.m_61465_("edge_east");
    public static final BooleanProperty EDGE_WEST = BooleanProperty.m_61465_("edge_west");
    public static final BooleanProperty EDGE_UP = BooleanProperty.m_61465_("edge_up");
    public static final BooleanProperty EDGE_DOWN = BooleanProperty.m_61465_("edge_down");

    /**
     * Fixed at construction and not part of block state, so every state of one block instance
     * shares it. Every per-role decision below switches on or compares this field.
     */
    private final FrontierMachineRole role;

    public FrontierMachineBlock(FrontierMachineRole role, BlockBehaviour.Properties properties) {
        super(properties);
        this.role = role;
        // The default state faces NORTH with FORMED, ACTIVE and all six EDGE flags false. Each of
        // these nine properties must also be registered in m_7926_.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(FORMED, false)
                .m_61124_(ACTIVE, false)
                .m_61124_(EDGE_NORTH, false)
                .m_61124_(EDGE_SOUTH, false)
                .m_61124_(EDGE_EAST, false)
                .m_61124_(EDGE_WEST, false)
                .m_61124_(EDGE_UP, false)
                .m_61124_(EDGE_DOWN, false));
    }

    /**
     * Exposes the role to other code. It returns the same value for every state of this block.
     */
    public FrontierMachineRole role() {
        return role;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Returns the same shape for every state, so changes to FACING, FORMED or ACTIVE never
        // alter how the block is rendered.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Starts from the default state but takes FACING from context.m_8125_().m_122424_()
        // instead of NORTH. The other eight properties are set to false again explicitly, so a
        // freshly placed block never starts FORMED or ACTIVE.
        return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(FORMED, false)
                .m_61124_(ACTIVE, false)
                .m_61124_(EDGE_NORTH, false)
                .m_61124_(EDGE_SOUTH, false)
                .m_61124_(EDGE_EAST, false)
                .m_61124_(EDGE_WEST, false)
                .m_61124_(EDGE_UP, false)
                .m_61124_(EDGE_DOWN, false);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Runs only when level.f_46443_ is false and the block entity at pos is a multiblock
        // controller, so a controller checks its structure as soon as it is placed instead of
        // waiting for a player to use it. Block entities of other types skip this.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof AbstractFrontierMultiblockControllerBlockEntity<?> controller) {
            controller.validateStructure();
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers exactly the nine properties that the constructor and m_5573_ assign. A
        // property assigned there but missing here cannot be used on this block's states.
        builder.m_61104_(FACING, FORMED, ACTIVE, EDGE_NORTH, EDGE_SOUTH, EDGE_EAST, EDGE_WEST, EDGE_UP, EDGE_DOWN);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Maps each role to a new block entity, and every branch constructs one, so this never
        // returns null. It is a switch expression over the enum with no default, so it must name
        // every FrontierMachineRole constant. Adding a role stops compilation here until a case is
        // written.
        return switch (role) {
            case POWERED_FURNACE -> new PoweredFurnaceBlockEntity(pos, state);
            case FRONTIER_PULVERIZER -> new FrontierPulverizerBlockEntity(pos, state);
            case MAGMA_CRUCIBLE -> new FrontierMagmaCrucibleBlockEntity(pos, state);
            case COIL_WINDER -> new CoilWinderBlockEntity(pos, state);
            case OIL_PUMP -> new OilPumpBlockEntity(pos, state);
            case STORAGE_MATRIX_ASSEMBLER -> new StorageMatrixAssemblerBlockEntity(pos, state);
            case STORAGE_CORE_CONTROLLER -> new StorageCoreControllerBlockEntity(pos, state);
            case CIRCUIT_ASSEMBLY_CONTROLLER -> new CircuitAssemblyControllerBlockEntity(pos, state);
            case CHEMICAL_TOWER_CONTROLLER -> new ChemicalTowerControllerBlockEntity(pos, state);
            case BULK_PRESS_CONTROLLER -> new BulkPressControllerBlockEntity(pos, state);
            case ORE_REFINERY_CONTROLLER -> new OreRefineryControllerBlockEntity(pos, state);
            case REACTANT_COLUMN_CONTROLLER -> new ReactantColumnControllerBlockEntity(pos, state);
            case COOLANT_PLANT_CONTROLLER -> new CoolantPlantControllerBlockEntity(pos, state);
            case HEAT_EXCHANGER_CONTROLLER -> new HeatExchangerControllerBlockEntity(pos, state);
            case FRONTIER_DYNAMO_CONTROLLER -> new FrontierDynamoControllerBlockEntity(pos, state);
            case PATTERN_FOUNDRY_CONTROLLER -> new PatternFoundryControllerBlockEntity(pos, state);
            case WARIUM_LEACHING_CONTROLLER -> new WariumLeachingControllerBlockEntity(pos, state);
            case HEAVY_ASSEMBLY_CONTROLLER -> new HeavyAssemblyControllerBlockEntity(pos, state);
            case SATELLITE_CLEANROOM_CONTROLLER -> new SatelliteCleanroomControllerBlockEntity(pos, state);
            case ORBITAL_FABRICATION_CONTROLLER -> new OrbitalFabricationControllerBlockEntity(pos, state);
            case DIMENSIONAL_STABILIZER_CONTROLLER -> new DimensionalStabilizerControllerBlockEntity(pos, state);
            // Item and fluid ports use one class per kind. The boolean is false for the input
            // variant and true for the output variant; for example, ITEM_OUTPUT_BUS becomes new
            // ItemBusBlockEntity(pos, state, true).
            case ITEM_INPUT_BUS -> new ItemBusBlockEntity(pos, state, false);
            case ITEM_OUTPUT_BUS -> new ItemBusBlockEntity(pos, state, true);
            case FLUID_INPUT_HATCH -> new FluidHatchBlockEntity(pos, state, false);
            case FLUID_OUTPUT_HATCH -> new FluidHatchBlockEntity(pos, state, true);
            case ENERGY_INPUT_HATCH -> new EnergyInputHatchBlockEntity(pos, state);
            case ENERGY_OUTPUT_HATCH -> new EnergyOutputHatchBlockEntity(pos, state);
            // MAINTENANCE_HATCH and MUFFLER_HATCH share SimplePortBlockEntity and differ only in
            // this flag: true for maintenance, false for muffler.
            case MAINTENANCE_HATCH -> new SimplePortBlockEntity(pos, state, true);
            case MUFFLER_HATCH -> new SimplePortBlockEntity(pos, state, false);
        };
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned while level.f_46443_ is true, so every serverTick below runs only
        // when that flag is false.
        if (level.f_46443_) return null;
        // Each ticking role passes m_152132_ the requested type, its own registered type from
        // FWContent, and a lambda that calls a static serverTick. The first three roles share
        // AbstractFrontierPoweredMachineBlockEntity.serverTick and cast blockEntity to that class,
        // so their block entities must extend it or the cast throws. The other roles pass
        // blockEntity uncast to their own class's method.
        return switch (role) {
            case POWERED_FURNACE -> m_152132_(type, FWContent.POWERED_FURNACE_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> AbstractFrontierPoweredMachineBlockEntity.serverTick(tickLevel, pos, tickState, (AbstractFrontierPoweredMachineBlockEntity) blockEntity));
            case FRONTIER_PULVERIZER -> m_152132_(type, FWContent.FRONTIER_PULVERIZER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> AbstractFrontierPoweredMachineBlockEntity.serverTick(tickLevel, pos, tickState, (AbstractFrontierPoweredMachineBlockEntity) blockEntity));
            case MAGMA_CRUCIBLE -> m_152132_(type, FWContent.MAGMA_CRUCIBLE_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> AbstractFrontierPoweredMachineBlockEntity.serverTick(tickLevel, pos, tickState, (AbstractFrontierPoweredMachineBlockEntity) blockEntity));
            case COIL_WINDER -> m_152132_(type, FWContent.COIL_WINDER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> CoilWinderBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case OIL_PUMP -> m_152132_(type, FWContent.OIL_PUMP_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> OilPumpBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case STORAGE_MATRIX_ASSEMBLER -> m_152132_(type, FWContent.STORAGE_MATRIX_ASSEMBLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> StorageMatrixAssemblerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case STORAGE_CORE_CONTROLLER -> m_152132_(type, FWContent.STORAGE_CORE_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> StorageCoreControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case CIRCUIT_ASSEMBLY_CONTROLLER -> m_152132_(type, FWContent.CIRCUIT_ASSEMBLY_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> CircuitAssemblyControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case CHEMICAL_TOWER_CONTROLLER -> m_152132_(type, FWContent.CHEMICAL_TOWER_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> ChemicalTowerControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case BULK_PRESS_CONTROLLER -> m_152132_(type, FWContent.BULK_PRESS_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> BulkPressControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case ORE_REFINERY_CONTROLLER -> m_152132_(type, FWContent.ORE_REFINERY_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> OreRefineryControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case REACTANT_COLUMN_CONTROLLER -> m_152132_(type, FWContent.REACTANT_COLUMN_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> ReactantColumnControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case COOLANT_PLANT_CONTROLLER -> m_152132_(type, FWContent.COOLANT_PLANT_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> CoolantPlantControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case HEAT_EXCHANGER_CONTROLLER -> m_152132_(type, FWContent.HEAT_EXCHANGER_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> HeatExchangerControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case FRONTIER_DYNAMO_CONTROLLER -> m_152132_(type, FWContent.FRONTIER_DYNAMO_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> FrontierDynamoControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case PATTERN_FOUNDRY_CONTROLLER -> m_152132_(type, FWContent.PATTERN_FOUNDRY_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> PatternFoundryControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case WARIUM_LEACHING_CONTROLLER -> m_152132_(type, FWContent.WARIUM_LEACHING_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> WariumLeachingControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case HEAVY_ASSEMBLY_CONTROLLER -> m_152132_(type, FWContent.HEAVY_ASSEMBLY_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> HeavyAssemblyControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case SATELLITE_CLEANROOM_CONTROLLER -> m_152132_(type, FWContent.SATELLITE_CLEANROOM_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> SatelliteCleanroomControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case ORBITAL_FABRICATION_CONTROLLER -> m_152132_(type, FWContent.ORBITAL_FABRICATION_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> OrbitalFabricationControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            case DIMENSIONAL_STABILIZER_CONTROLLER -> m_152132_(type, FWContent.DIMENSIONAL_STABILIZER_CONTROLLER_BE.get(),
                    (tickLevel, pos, tickState, blockEntity) -> DimensionalStabilizerControllerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
            // The default catches the eight port roles (item and fluid buses, energy hatches,
            // maintenance and muffler hatches), and they get no ticker. A new role that needs
            // ticking must be listed above, or it lands here without any error.
            default -> null;
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // While level.f_46443_ is true the interaction reports SUCCESS without touching the block
        // entity. Validation and menu opening happen only past this point.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        // Every use of a controller runs validateStructure again before any screen opens, so a
        // structure completed or broken since placement is checked at that moment.
        if (blockEntity instanceof AbstractFrontierMultiblockControllerBlockEntity<?> controller) {
            controller.validateStructure();
        }
        // Opens the block entity's own menu. Passing pos lets NetworkHooks send the block position
        // along with the open request, so the menu on the other side can locate this block.
        // Returns CONSUME once the screen has been requested.
        if (player instanceof ServerPlayer serverPlayer && blockEntity instanceof MenuProvider menuProvider) {
            NetworkHooks.openScreen(serverPlayer, menuProvider, pos);
            return InteractionResult.CONSUME;
        }
        // PASS is returned when the player is not a ServerPlayer or the block entity provides no
        // menu, leaving the interaction to other handlers. A controller reaching this line has
        // still been validated above.
        return InteractionResult.PASS;
    }

    @Override
    public boolean m_7278_(BlockState state) {
        // True for exactly the 21 roles that m_142354_ gives a ticker: the six standalone machines
        // plus the fifteen controllers. False for the eight port roles. m_6782_ below supplies the
        // value for these roles.
        return role == FrontierMachineRole.POWERED_FURNACE
                || role == FrontierMachineRole.FRONTIER_PULVERIZER
                || role == FrontierMachineRole.MAGMA_CRUCIBLE
                || role == FrontierMachineRole.COIL_WINDER
                || role == FrontierMachineRole.OIL_PUMP
                || role == FrontierMachineRole.STORAGE_MATRIX_ASSEMBLER
                || role == FrontierMachineRole.STORAGE_CORE_CONTROLLER
                || role == FrontierMachineRole.CIRCUIT_ASSEMBLY_CONTROLLER
                || role == FrontierMachineRole.CHEMICAL_TOWER_CONTROLLER
                || role == FrontierMachineRole.BULK_PRESS_CONTROLLER
                || role == FrontierMachineRole.ORE_REFINERY_CONTROLLER
                || role == FrontierMachineRole.REACTANT_COLUMN_CONTROLLER
                || role == FrontierMachineRole.COOLANT_PLANT_CONTROLLER
                || role == FrontierMachineRole.HEAT_EXCHANGER_CONTROLLER
                || role == FrontierMachineRole.FRONTIER_DYNAMO_CONTROLLER
                || role == FrontierMachineRole.PATTERN_FOUNDRY_CONTROLLER
                || role == FrontierMachineRole.WARIUM_LEACHING_CONTROLLER
                || role == FrontierMachineRole.HEAVY_ASSEMBLY_CONTROLLER
                || role == FrontierMachineRole.SATELLITE_CLEANROOM_CONTROLLER
                || role == FrontierMachineRole.ORBITAL_FABRICATION_CONTROLLER
                || role == FrontierMachineRole.DIMENSIONAL_STABILIZER_CONTROLLER;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Checks the six standalone machine types first, each with its own getComparatorSignal,
        // then falls back to a formed-or-not reading for any multiblock controller. The order
        // matters only if one of the first six also extends the controller base class, in which
        // case its own method wins.
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof StorageMatrixAssemblerBlockEntity assembler) {
            return assembler.getComparatorSignal();
        }
        if (blockEntity instanceof PoweredFurnaceBlockEntity furnace) {
            return furnace.getComparatorSignal();
        }
        if (blockEntity instanceof FrontierPulverizerBlockEntity pulverizer) {
            return pulverizer.getComparatorSignal();
        }
        if (blockEntity instanceof FrontierMagmaCrucibleBlockEntity crucible) {
            return crucible.getComparatorSignal();
        }
        if (blockEntity instanceof CoilWinderBlockEntity coilWinder) {
            return coilWinder.getComparatorSignal();
        }
        if (blockEntity instanceof OilPumpBlockEntity pump) {
            return pump.getComparatorSignal();
        }
        // Controllers report all or nothing: 15 when isFormed() is true and 0 otherwise, with no
        // values in between.
        if (blockEntity instanceof AbstractFrontierMultiblockControllerBlockEntity<?> controller) {
            return controller.isFormed() ? 15 : 0;
        }
        // Any other block entity, or none at pos, yields 0.
        return 0;
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        // OIL_PUMP is the only role lit by ACTIVE, at level 3 while ACTIVE is true. An inactive
        // pump falls through to the check below, where its role is not listed, so it returns 0.
        if (role == FrontierMachineRole.OIL_PUMP && state.m_61143_(ACTIVE)) {
            return 3;
        }
        // Formed controllers of the fifteen listed roles emit level 3, and everything else emits
        // 0. For example, a formed HEAT_EXCHANGER_CONTROLLER returns 3 and an unformed one returns
        // 0. A POWERED_FURNACE returns 0 in every state, since ACTIVE is consulted only for
        // OIL_PUMP.
        return state.m_61143_(FORMED)
                && (role == FrontierMachineRole.STORAGE_CORE_CONTROLLER
                || role == FrontierMachineRole.CIRCUIT_ASSEMBLY_CONTROLLER
                || role == FrontierMachineRole.CHEMICAL_TOWER_CONTROLLER
                || role == FrontierMachineRole.BULK_PRESS_CONTROLLER
                || role == FrontierMachineRole.ORE_REFINERY_CONTROLLER
                || role == FrontierMachineRole.REACTANT_COLUMN_CONTROLLER
                || role == FrontierMachineRole.COOLANT_PLANT_CONTROLLER
                || role == FrontierMachineRole.HEAT_EXCHANGER_CONTROLLER
                || role == FrontierMachineRole.FRONTIER_DYNAMO_CONTROLLER
                || role == FrontierMachineRole.PATTERN_FOUNDRY_CONTROLLER
                || role == FrontierMachineRole.WARIUM_LEACHING_CONTROLLER
                || role == FrontierMachineRole.HEAVY_ASSEMBLY_CONTROLLER
                || role == FrontierMachineRole.SATELLITE_CLEANROOM_CONTROLLER
                || role == FrontierMachineRole.ORBITAL_FABRICATION_CONTROLLER
                || role == FrontierMachineRole.DIMENSIONAL_STABILIZER_CONTROLLER) ? 3 : 0;
    }

}
