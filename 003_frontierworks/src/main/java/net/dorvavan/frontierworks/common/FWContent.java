/*
 * Declares the mod's registry entries through nine DeferredRegisters that share the namespace
 * "frontierworks". These entries are items, blocks and their items, block entity types, menus,
 * recipe types and serializers, a creative tab, and five fluids. Each public RegistryObject holds
 * a supplier that builds its entry only when Forge fills the matching registry, after
 * register(bus) has attached the registers to the mod event bus. The helpers item, tooltipItem,
 * turbineItem, machine, casing and block build the repeated shapes, and block pairs each block
 * with an item of the same name. Links between registries use RegistryObject.get() only inside
 * suppliers, so they resolve at registration time rather than at class load.
 */
package net.dorvavan.frontierworks.common;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.dorvavan.frontierworks.common.block.FrontierCasingBlock;
import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.dorvavan.frontierworks.common.block.FrontierMachineRole;
import net.dorvavan.frontierworks.common.block.LegacyOilPumpHoseBlock;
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
import net.dorvavan.frontierworks.common.item.FrontierTooltipBlockItem;
import net.dorvavan.frontierworks.common.item.FrontierTooltipItem;
import net.dorvavan.frontierworks.common.item.FrontierTurbineItem;
import net.dorvavan.frontierworks.common.item.FrontierWorksManualItem;
import net.dorvavan.frontierworks.common.item.MultiblockProjectorItem;
import net.dorvavan.frontierworks.common.menu.CoilWinderMenu;
import net.dorvavan.frontierworks.common.menu.EnergyHatchMenu;
import net.dorvavan.frontierworks.common.menu.FluidHatchMenu;
import net.dorvavan.frontierworks.common.menu.ItemBusMenu;
import net.dorvavan.frontierworks.common.menu.PoweredMachineMenu;
import net.dorvavan.frontierworks.common.menu.SimplePortMenu;
import net.dorvavan.frontierworks.common.menu.StorageCoreControllerMenu;
import net.dorvavan.frontierworks.common.menu.StorageMatrixAssemblerMenu;
import net.dorvavan.frontierworks.common.recipe.BulkPressRecipe;
import net.dorvavan.frontierworks.common.recipe.ChemicalTowerRecipe;
import net.dorvavan.frontierworks.common.recipe.CircuitAssemblyRecipe;
import net.dorvavan.frontierworks.common.recipe.CoilWindingRecipe;
import net.dorvavan.frontierworks.common.recipe.CoolantPlantRecipe;
import net.dorvavan.frontierworks.common.recipe.DynamoHallRecipe;
import net.dorvavan.frontierworks.common.recipe.HeatExchangerRecipe;
import net.dorvavan.frontierworks.common.recipe.MeltingRecipe;
import net.dorvavan.frontierworks.common.recipe.OreRefineryRecipe;
import net.dorvavan.frontierworks.common.recipe.PatternFoundryRecipe;
import net.dorvavan.frontierworks.common.recipe.PulverizingRecipe;
import net.dorvavan.frontierworks.common.recipe.ReactantColumnRecipe;
import net.dorvavan.frontierworks.common.recipe.RoadmapMultiblockRecipe;
import net.dorvavan.frontierworks.common.recipe.StorageCoreRecipe;
import net.dorvavan.frontierworks.common.recipe.StorageMatrixAssemblerRecipe;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static holder for every registry entry. Other code reaches blocks, items, menus and recipe types
 * through these fields and calls get() only after registration has run.
 */
public final class FWContent {
    /**
     * Static fields initialize top to bottom, so these nine registers must stay above every field
     * that calls register on them. If an item field moved above ITEMS, item() would run while
     * ITEMS is still null, and class initialization would fail.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "frontierworks");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "frontierworks");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "frontierworks");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "frontierworks");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "frontierworks");
    /**
     * RECIPE_TYPES and CREATIVE_TABS are created from a Registries key, while the others use
     * ForgeRegistries. Whatever the key, the namespace string here must match the one in id(), so
     * that recipe type ids equal their registry names.
     */
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(Registries.f_256954_, "frontierworks");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, "frontierworks");
    /**
     * FLUID_TYPES and FLUIDS are separate registers. Each fluid below needs a FluidType entry and
     * two Fluid entries, source and flowing, all bound together by one of the properties helpers
     * at the bottom.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "frontierworks");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, "frontierworks");

    /**
     * Plain ingredient items built by item(): default properties, no tooltip and no custom class.
     * Each string becomes the registry path, so this one is frontierworks:frontier_circuit.
     */
    public static final RegistryObject<Item> FRONTIER_CIRCUIT = item("frontier_circuit");
    public static final RegistryObject<Item> STORAGE_MATRIX = item("storage_matrix");
    public static final RegistryObject<Item> PATTERN_MATRIX = item("pattern_matrix");
    public static final RegistryObject<Item> BASIC_MACHINE_FRAME = item("basic_machine_frame");
    public static final RegistryObject<Item> SEALED_MACHINE_FRAME = item("sealed_machine_frame");
    public static final RegistryObject<Item> INTEGRATED_MACHINE_FRAME = item("integrated_machine_frame");
    public static final RegistryObject<Item> MACHINE_LOGIC_CORE = item("machine_logic_core");
    public static final RegistryObject<Item> FRONTIER_PROCESSOR = item("frontier_processor");
    public static final RegistryObject<Item> ADVANCED_FRONTIER_CIRCUIT = item("advanced_frontier_circuit");
    /**
     * Registered directly rather than through item(), because it needs its own item class. It
     * takes default properties.
     */
    public static final RegistryObject<Item> MULTIBLOCK_PROJECTOR = ITEMS.register(
            "multiblock_projector",
            () -> new MultiblockProjectorItem(new Item.Properties())
    );
    /**
     * The registry path "frontierworks_manual" also appears as the book id written onto the stack
     * in addFrontierWorksManual. The builder call with 1 matches the one on the bucket items. The
     * tab adds this item as a tagged stack rather than through the plain item path.
     */
    public static final RegistryObject<Item> FRONTIER_WORKS_MANUAL = ITEMS.register(
            "frontierworks_manual",
            () -> new FrontierWorksManualItem(new Item.Properties().m_41487_(1))
    );
    public static final RegistryObject<Item> RESIN_CATALYST = item("resin_catalyst");
    public static final RegistryObject<Item> RESIN_BONDED_COMPONENT = item("resin_bonded_component");
    public static final RegistryObject<Item> PRESS_DIE = item("press_die");
    public static final RegistryObject<Item> PROCESSOR_SHEET = item("processor_sheet");
    public static final RegistryObject<Item> COMPRESSED_MACHINE_PLATE = item("compressed_machine_plate");
    /**
     * tooltipItem derives the tooltip key from the name, so "speed_component" shows the text under
     * "tooltip.frontierworks.speed_component". Renaming the field's string changes both the
     * registry path and the key the language file must supply.
     */
    public static final RegistryObject<Item> SPEED_COMPONENT = tooltipItem("speed_component");
    public static final RegistryObject<Item> EFFICIENCY_COMPONENT = tooltipItem("efficiency_component");
    public static final RegistryObject<Item> CAPACITY_COMPONENT = tooltipItem("capacity_component");
    /**
     * The three turbine tiers pass durability, efficiency multiplier and max output per tick into
     * turbineItem. Durability doubles each tier (512, 1024, 2048), the multiplier rises by 0.10
     * each tier (1.05, 1.15, 1.25), and the output cap goes 320, 448, 640.
     */
    public static final RegistryObject<Item> BASIC_DYNAMO_TURBINE = turbineItem("basic_dynamo_turbine", 512, 1.05F, 320);
    public static final RegistryObject<Item> REINFORCED_DYNAMO_TURBINE = turbineItem("reinforced_dynamo_turbine", 1024, 1.15F, 448);
    public static final RegistryObject<Item> FRONTIER_DYNAMO_TURBINE = turbineItem("frontier_dynamo_turbine", 2048, 1.25F, 640);
    public static final RegistryObject<Item> CATALYST_FILTER = tooltipItem("catalyst_filter");
    public static final RegistryObject<Item> PURIFIED_REAGENT = tooltipItem("purified_reagent");
    public static final RegistryObject<Item> ENCODED_SUBSTRATE = tooltipItem("encoded_substrate");
    public static final RegistryObject<Item> CRAFTING_LOGIC_PLATE = tooltipItem("crafting_logic_plate");
    /**
     * Seven metal dusts share the tooltipItem shape; each needs a matching tooltip key in the
     * language file.
     */
    public static final RegistryObject<Item> IRON_DUST = tooltipItem("iron_dust");
    public static final RegistryObject<Item> COPPER_DUST = tooltipItem("copper_dust");
    public static final RegistryObject<Item> GOLD_DUST = tooltipItem("gold_dust");
    public static final RegistryObject<Item> LEAD_DUST = tooltipItem("lead_dust");
    public static final RegistryObject<Item> NICKEL_DUST = tooltipItem("nickel_dust");
    public static final RegistryObject<Item> SILVER_DUST = tooltipItem("silver_dust");
    public static final RegistryObject<Item> TIN_DUST = tooltipItem("tin_dust");
    /**
     * Intermediate products for the later multiblocks, also with tooltips keyed by name.
     */
    public static final RegistryObject<Item> HEAVY_REAGENT_BLEND = tooltipItem("heavy_reagent_blend");
    public static final RegistryObject<Item> LEACHED_HEAVY_COMPOUND = tooltipItem("leached_heavy_compound");
    public static final RegistryObject<Item> HEAVY_PLATING = tooltipItem("heavy_plating");
    public static final RegistryObject<Item> GANTRY_FRAME = tooltipItem("gantry_frame");
    public static final RegistryObject<Item> CLEANROOM_OPTICS = tooltipItem("cleanroom_optics");
    public static final RegistryObject<Item> SATELLITE_COMPONENT = tooltipItem("satellite_component");
    public static final RegistryObject<Item> ORBITAL_FRAME = tooltipItem("orbital_frame");
    public static final RegistryObject<Item> DIMENSIONAL_FRAME = tooltipItem("dimensional_frame");
    /**
     * The fluid type is an anonymous FluidType subclass so it can override initializeClient.
     * Density 1200 and viscosity 1800 sit between the coolant values (1000/1200) and the ore
     * slurry values (1400/2200). The description id must match the language key for the fluid's
     * display name.
     */
    public static final RegistryObject<FluidType> CONDUCTIVE_RESIN_TYPE = FLUID_TYPES.register(
            "conductive_resin",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.frontierworks.conductive_resin")
                    .density(1200)
                    .viscosity(1800)) {
                // Forge calls this hook on the client to collect render extensions. The accepted
                // object decides which textures draw this fluid and how they are tinted.
                @Override
                public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                    // A fresh anonymous extension per fluid type. Each of the five types repeats
                    // this block with only the tint changed.
                    consumer.accept(new IClientFluidTypeExtensions() {
                        // Reuses the game's water still and flow textures. The tint below is what
                        // makes this fluid look different from water and from the other four
                        // fluids.
                        private static final ResourceLocation STILL = new ResourceLocation("minecraft", "block/water_still");
                        private static final ResourceLocation FLOWING = new ResourceLocation("minecraft", "block/water_flow");

                        @Override
                        public ResourceLocation getStillTexture() {
                            // Returned for source blocks and the still parts of tanks.
                            return STILL;
                        }

                        @Override
                        public ResourceLocation getFlowingTexture() {
                            // Returned for flowing blocks, using the water flow texture.
                            return FLOWING;
                        }

                        @Override
                        public int getTintColor() {
                            // ARGB tint applied over the water textures. The leading FF byte keeps
                            // it fully opaque, and the remaining three bytes set the color.
                            return 0xFFE2893D;
                        }
                    });
                }
            }
    );
    /**
     * Source fluid under the plain name "conductive_resin". The properties are built inside the
     * supplier, because conductiveResinProperties reads RegistryObjects, such as the liquid block
     * declared further down, that only have entries once registration runs.
     */
    public static final RegistryObject<FlowingFluid> CONDUCTIVE_RESIN = FLUIDS.register(
            "conductive_resin",
            () -> new ForgeFlowingFluid.Source(conductiveResinProperties())
    );
    /**
     * Flowing variant under the "flowing_" prefix. It calls conductiveResinProperties again, so
     * source and flowing each get their own Properties instance holding the same references.
     */
    public static final RegistryObject<FlowingFluid> FLOWING_CONDUCTIVE_RESIN = FLUIDS.register(
            "flowing_conductive_resin",
            () -> new ForgeFlowingFluid.Flowing(conductiveResinProperties())
    );
    /**
     * The bucket is given the CONDUCTIVE_RESIN RegistryObject itself rather than its value, so the
     * fluid is looked up lazily. All five buckets share the same properties chain.
     */
    public static final RegistryObject<Item> CONDUCTIVE_RESIN_BUCKET = ITEMS.register(
            "conductive_resin_bucket",
            () -> new BucketItem(
                    CONDUCTIVE_RESIN,
                    new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)
            )
    );
    /**
     * Densest and most viscous of the five fluids (1400 and 2200). Its type is built like the
     * conductive resin one, with only the numbers, description id and tint changed.
     */
    public static final RegistryObject<FluidType> ORE_SLURRY_TYPE = FLUID_TYPES.register(
            "ore_slurry",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.frontierworks.ore_slurry")
                    .density(1400)
                    .viscosity(2200)) {
                @Override
                public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                    consumer.accept(new IClientFluidTypeExtensions() {
                        private static final ResourceLocation STILL = new ResourceLocation("minecraft", "block/water_still");
                        private static final ResourceLocation FLOWING = new ResourceLocation("minecraft", "block/water_flow");

                        @Override
                        public ResourceLocation getStillTexture() {
                            return STILL;
                        }

                        @Override
                        public ResourceLocation getFlowingTexture() {
                            return FLOWING;
                        }

                        @Override
                        public int getTintColor() {
                            // Opaque tint, following the same ARGB layout as the other fluid
                            // types.
                            return 0xFF716A54;
                        }
                    });
                }
            }
    );
    /**
     * Source and flowing ore slurry, both fed by oreSlurryProperties, which ties them to
     * ORE_SLURRY_TYPE, the bucket and the liquid block.
     */
    public static final RegistryObject<FlowingFluid> ORE_SLURRY = FLUIDS.register(
            "ore_slurry",
            () -> new ForgeFlowingFluid.Source(oreSlurryProperties())
    );
    public static final RegistryObject<FlowingFluid> FLOWING_ORE_SLURRY = FLUIDS.register(
            "flowing_ore_slurry",
            () -> new ForgeFlowingFluid.Flowing(oreSlurryProperties())
    );
    /**
     * Bucket for ore slurry; identical in shape to the other four buckets.
     */
    public static final RegistryObject<Item> ORE_SLURRY_BUCKET = ITEMS.register(
            "ore_slurry_bucket",
            () -> new BucketItem(
                    ORE_SLURRY,
                    new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)
            )
    );
    /**
     * Refined slurry: density 1300 and viscosity 1900, each 100 below ore slurry on the first and
     * 300 below on the second.
     */
    public static final RegistryObject<FluidType> REFINED_SLURRY_TYPE = FLUID_TYPES.register(
            "refined_slurry",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.frontierworks.refined_slurry")
                    .density(1300)
                    .viscosity(1900)) {
                @Override
                public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                    consumer.accept(new IClientFluidTypeExtensions() {
                        private static final ResourceLocation STILL = new ResourceLocation("minecraft", "block/water_still");
                        private static final ResourceLocation FLOWING = new ResourceLocation("minecraft", "block/water_flow");

                        @Override
                        public ResourceLocation getStillTexture() {
                            return STILL;
                        }

                        @Override
                        public ResourceLocation getFlowingTexture() {
                            return FLOWING;
                        }

                        @Override
                        public int getTintColor() {
                            // Opaque tint for refined slurry over the water textures.
                            return 0xFF4D7F67;
                        }
                    });
                }
            }
    );
    /**
     * Source and flowing refined slurry, wired through refinedSlurryProperties.
     */
    public static final RegistryObject<FlowingFluid> REFINED_SLURRY = FLUIDS.register(
            "refined_slurry",
            () -> new ForgeFlowingFluid.Source(refinedSlurryProperties())
    );
    public static final RegistryObject<FlowingFluid> FLOWING_REFINED_SLURRY = FLUIDS.register(
            "flowing_refined_slurry",
            () -> new ForgeFlowingFluid.Flowing(refinedSlurryProperties())
    );
    /**
     * Bucket for refined slurry.
     */
    public static final RegistryObject<Item> REFINED_SLURRY_BUCKET = ITEMS.register(
            "refined_slurry_bucket",
            () -> new BucketItem(
                    REFINED_SLURRY,
                    new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)
            )
    );
    /**
     * Stabilized coolant has density 1000 and viscosity 1200, the lowest values among the first
     * four fluids.
     */
    public static final RegistryObject<FluidType> STABILIZED_COOLANT_TYPE = FLUID_TYPES.register(
            "stabilized_coolant",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.frontierworks.stabilized_coolant")
                    .density(1000)
                    .viscosity(1200)) {
                @Override
                public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                    consumer.accept(new IClientFluidTypeExtensions() {
                        private static final ResourceLocation STILL = new ResourceLocation("minecraft", "block/water_still");
                        private static final ResourceLocation FLOWING = new ResourceLocation("minecraft", "block/water_flow");

                        @Override
                        public ResourceLocation getStillTexture() {
                            return STILL;
                        }

                        @Override
                        public ResourceLocation getFlowingTexture() {
                            return FLOWING;
                        }

                        @Override
                        public int getTintColor() {
                            // Opaque tint for stabilized coolant.
                            return 0xFF5FD7D0;
                        }
                    });
                }
            }
    );
    /**
     * Source and flowing stabilized coolant, wired through stabilizedCoolantProperties.
     */
    public static final RegistryObject<FlowingFluid> STABILIZED_COOLANT = FLUIDS.register(
            "stabilized_coolant",
            () -> new ForgeFlowingFluid.Source(stabilizedCoolantProperties())
    );
    public static final RegistryObject<FlowingFluid> FLOWING_STABILIZED_COOLANT = FLUIDS.register(
            "flowing_stabilized_coolant",
            () -> new ForgeFlowingFluid.Flowing(stabilizedCoolantProperties())
    );
    /**
     * Bucket for stabilized coolant.
     */
    public static final RegistryObject<Item> STABILIZED_COOLANT_BUCKET = ITEMS.register(
            "stabilized_coolant_bucket",
            () -> new BucketItem(
                    STABILIZED_COOLANT,
                    new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)
            )
    );
    /**
     * Hot coolant is the only fluid type that sets a temperature (750). It is also the lightest
     * and thinnest of the five: density 950 and viscosity 900, below stabilized coolant's 1000 and
     * 1200.
     */
    public static final RegistryObject<FluidType> HOT_COOLANT_TYPE = FLUID_TYPES.register(
            "hot_coolant",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.frontierworks.hot_coolant")
                    .density(950)
                    .viscosity(900)
                    .temperature(750)) {
                @Override
                public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                    consumer.accept(new IClientFluidTypeExtensions() {
                        private static final ResourceLocation STILL = new ResourceLocation("minecraft", "block/water_still");
                        private static final ResourceLocation FLOWING = new ResourceLocation("minecraft", "block/water_flow");

                        @Override
                        public ResourceLocation getStillTexture() {
                            return STILL;
                        }

                        @Override
                        public ResourceLocation getFlowingTexture() {
                            return FLOWING;
                        }

                        @Override
                        public int getTintColor() {
                            // Opaque tint for hot coolant.
                            return 0xFFFF7A32;
                        }
                    });
                }
            }
    );
    /**
     * Source and flowing hot coolant, wired through hotCoolantProperties.
     */
    public static final RegistryObject<FlowingFluid> HOT_COOLANT = FLUIDS.register(
            "hot_coolant",
            () -> new ForgeFlowingFluid.Source(hotCoolantProperties())
    );
    public static final RegistryObject<FlowingFluid> FLOWING_HOT_COOLANT = FLUIDS.register(
            "flowing_hot_coolant",
            () -> new ForgeFlowingFluid.Flowing(hotCoolantProperties())
    );
    /**
     * Bucket for hot coolant.
     */
    public static final RegistryObject<Item> HOT_COOLANT_BUCKET = ITEMS.register(
            "hot_coolant_bucket",
            () -> new BucketItem(
                    HOT_COOLANT,
                    new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)
            )
    );

    /**
     * Standalone machines go through machine() with strength 4.0. The role passed in is stored on
     * the shared FrontierMachineBlock class, which is how one block class serves every machine,
     * controller and hatch below.
     */
    public static final RegistryObject<Block> POWERED_FURNACE = machine(
            "powered_furnace",
            FrontierMachineRole.POWERED_FURNACE,
            4.0F
    );
    public static final RegistryObject<Block> FRONTIER_PULVERIZER = machine(
            "frontier_pulverizer",
            FrontierMachineRole.FRONTIER_PULVERIZER,
            4.0F
    );
    public static final RegistryObject<Block> MAGMA_CRUCIBLE = machine(
            "magma_crucible",
            FrontierMachineRole.MAGMA_CRUCIBLE,
            4.0F
    );
    public static final RegistryObject<Block> COIL_WINDER = machine(
            "coil_winder",
            FrontierMachineRole.COIL_WINDER,
            4.0F
    );
    /**
     * Same machine() shape as the others, written on one line.
     */
    public static final RegistryObject<Block> OIL_PUMP = machine("oil_pump", FrontierMachineRole.OIL_PUMP, 4.0F);
    /**
     * The hose is registered straight on BLOCKS with its own properties chain, copied from a
     * vanilla block. Because it skips block(), no block item is created for it here.
     */
    public static final RegistryObject<Block> OIL_PUMP_HOSE = BLOCKS.register(
            "oil_pump_hose",
            () -> new LegacyOilPumpHoseBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152504_)
                    .m_60910_()
                    .m_280170_()
                    .m_222994_()
                    .m_60955_())
    );
    /**
     * This item shares the path "oil_pump_hose" with the block, but it is a FrontierTooltipItem
     * with an explicit tooltip key rather than a FrontierTooltipBlockItem bound to the hose block.
     */
    public static final RegistryObject<Item> OIL_PUMP_HOSE_ITEM = ITEMS.register(
            "oil_pump_hose",
            () -> new FrontierTooltipItem(new Item.Properties(), "tooltip.frontierworks.oil_pump_hose")
    );
    public static final RegistryObject<Block> STORAGE_MATRIX_ASSEMBLER = machine(
            "storage_matrix_assembler",
            FrontierMachineRole.STORAGE_MATRIX_ASSEMBLER,
            4.0F
    );
    /**
     * Multiblock controllers use strength 5.0, one step above the 4.0 of standalone machines and
     * hatches. The role constant decides which controller behavior FrontierMachineBlock takes on.
     */
    public static final RegistryObject<Block> STORAGE_CORE_CONTROLLER = machine(
            "storage_core_controller",
            FrontierMachineRole.STORAGE_CORE_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> CIRCUIT_ASSEMBLY_CONTROLLER = machine(
            "circuit_assembly_controller",
            FrontierMachineRole.CIRCUIT_ASSEMBLY_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> CHEMICAL_TOWER_CONTROLLER = machine(
            "chemical_tower_controller",
            FrontierMachineRole.CHEMICAL_TOWER_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> BULK_PRESS_CONTROLLER = machine(
            "bulk_press_controller",
            FrontierMachineRole.BULK_PRESS_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> ORE_REFINERY_CONTROLLER = machine(
            "ore_refinery_controller",
            FrontierMachineRole.ORE_REFINERY_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> REACTANT_COLUMN_CONTROLLER = machine(
            "reactant_column_controller",
            FrontierMachineRole.REACTANT_COLUMN_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> COOLANT_PLANT_CONTROLLER = machine(
            "coolant_plant_controller",
            FrontierMachineRole.COOLANT_PLANT_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> HEAT_EXCHANGER_CONTROLLER = machine(
            "heat_exchanger_controller",
            FrontierMachineRole.HEAT_EXCHANGER_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> FRONTIER_DYNAMO_CONTROLLER = machine(
            "frontier_dynamo_controller",
            FrontierMachineRole.FRONTIER_DYNAMO_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> PATTERN_FOUNDRY_CONTROLLER = machine(
            "pattern_foundry_controller",
            FrontierMachineRole.PATTERN_FOUNDRY_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> WARIUM_LEACHING_CONTROLLER = machine(
            "warium_leaching_controller",
            FrontierMachineRole.WARIUM_LEACHING_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> HEAVY_ASSEMBLY_CONTROLLER = machine(
            "heavy_assembly_controller",
            FrontierMachineRole.HEAVY_ASSEMBLY_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> SATELLITE_CLEANROOM_CONTROLLER = machine(
            "satellite_cleanroom_controller",
            FrontierMachineRole.SATELLITE_CLEANROOM_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> ORBITAL_FABRICATION_CONTROLLER = machine(
            "orbital_fabrication_controller",
            FrontierMachineRole.ORBITAL_FABRICATION_CONTROLLER,
            5.0F
    );
    public static final RegistryObject<Block> DIMENSIONAL_STABILIZER_CONTROLLER = machine(
            "dimensional_stabilizer_controller",
            FrontierMachineRole.DIMENSIONAL_STABILIZER_CONTROLLER,
            5.0F
    );
    /**
     * Hatches and buses are also FrontierMachineBlocks at strength 4.0, told apart only by role.
     * Their block entity types below pick input or output through constructor flags.
     */
    public static final RegistryObject<Block> ITEM_INPUT_BUS = machine(
            "item_input_bus",
            FrontierMachineRole.ITEM_INPUT_BUS,
            4.0F
    );
    public static final RegistryObject<Block> ITEM_OUTPUT_BUS = machine(
            "item_output_bus",
            FrontierMachineRole.ITEM_OUTPUT_BUS,
            4.0F
    );
    public static final RegistryObject<Block> FLUID_INPUT_HATCH = machine(
            "fluid_input_hatch",
            FrontierMachineRole.FLUID_INPUT_HATCH,
            4.0F
    );
    public static final RegistryObject<Block> FLUID_OUTPUT_HATCH = machine(
            "fluid_output_hatch",
            FrontierMachineRole.FLUID_OUTPUT_HATCH,
            4.0F
    );
    public static final RegistryObject<Block> ENERGY_INPUT_HATCH = machine(
            "energy_input_hatch",
            FrontierMachineRole.ENERGY_INPUT_HATCH,
            4.0F
    );
    public static final RegistryObject<Block> ENERGY_OUTPUT_HATCH = machine(
            "energy_output_hatch",
            FrontierMachineRole.ENERGY_OUTPUT_HATCH,
            4.0F
    );
    public static final RegistryObject<Block> MAINTENANCE_HATCH = machine(
            "maintenance_hatch",
            FrontierMachineRole.MAINTENANCE_HATCH,
            4.0F
    );
    public static final RegistryObject<Block> MUFFLER_HATCH = machine(
            "muffler_hatch",
            FrontierMachineRole.MUFFLER_HATCH,
            4.0F
    );
    /**
     * Casings go through casing(), which builds a FrontierCasingBlock with no role. Strength
     * climbs with the tier: 4.0 for the base casing, 5.0 for most machine casings, 6.0 to 7.0 for
     * reinforced and heavy ones.
     */
    public static final RegistryObject<Block> FRONTIER_MACHINE_CASING = casing("frontier_machine_casing", 4.0F);
    public static final RegistryObject<Block> FRONTIER_REINFORCED_CASING = casing("frontier_reinforced_casing", 6.0F);
    public static final RegistryObject<Block> RONTIER_REINFORCED_CASING = casing("rontier_reinforced_casing", 6.0F);
    public static final RegistryObject<Block> CIRCUIT_ASSEMBLY_CASING = casing("circuit_assembly_casing", 5.0F);
    public static final RegistryObject<Block> PRECISION_ASSEMBLY_CASING = casing("precision_assembly_casing", 6.0F);
    public static final RegistryObject<Block> CHEMICAL_CASING = casing("chemical_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_CHEMICAL_CASING = casing("reinforced_chemical_casing", 6.0F);
    public static final RegistryObject<Block> BULK_PRESS_CASING = casing("bulk_press_casing", 5.0F);
    /**
     * Heavy press casing takes 7.0, matching the reinforced casings of the later machines rather
     * than the 6.0 of the earlier reinforced ones.
     */
    public static final RegistryObject<Block> HEAVY_PRESS_CASING = casing("heavy_press_casing", 7.0F);
    public static final RegistryObject<Block> REFINERY_CASING = casing("refinery_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_REFINERY_CASING = casing("reinforced_refinery_casing", 7.0F);
    public static final RegistryObject<Block> REACTANT_CASING = casing("reactant_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_REACTANT_CASING = casing("reinforced_reactant_casing", 7.0F);
    public static final RegistryObject<Block> COOLANT_CASING = casing("coolant_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_COOLANT_CASING = casing("reinforced_coolant_casing", 7.0F);
    public static final RegistryObject<Block> HEAT_EXCHANGER_CASING = casing("heat_exchanger_casing", 5.0F);
    /**
     * Long names are wrapped onto a second line; the value is still casing(name, 7.0F).
     */
    public static final RegistryObject<Block> REINFORCED_HEAT_EXCHANGER_CASING =
            casing("reinforced_heat_exchanger_casing", 7.0F);
    public static final RegistryObject<Block> DYNAMO_CASING = casing("dynamo_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_DYNAMO_CASING = casing("reinforced_dynamo_casing", 7.0F);
    public static final RegistryObject<Block> PATTERN_FOUNDRY_CASING = casing("pattern_foundry_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_PATTERN_FOUNDRY_CASING =
            casing("reinforced_pattern_foundry_casing", 7.0F);
    public static final RegistryObject<Block> WARIUM_LEACHING_CASING = casing("warium_leaching_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_WARIUM_LEACHING_CASING =
            casing("reinforced_warium_leaching_casing", 7.0F);
    public static final RegistryObject<Block> HEAVY_ASSEMBLY_CASING = casing("heavy_assembly_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_HEAVY_ASSEMBLY_CASING =
            casing("reinforced_heavy_assembly_casing", 7.0F);
    public static final RegistryObject<Block> CLEANROOM_CASING = casing("cleanroom_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_CLEANROOM_CASING = casing("reinforced_cleanroom_casing", 7.0F);
    public static final RegistryObject<Block> ORBITAL_FABRICATION_CASING = casing("orbital_fabrication_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_ORBITAL_FABRICATION_CASING =
            casing("reinforced_orbital_fabrication_casing", 7.0F);
    public static final RegistryObject<Block> DIMENSIONAL_STABILIZER_CASING =
            casing("dimensional_stabilizer_casing", 5.0F);
    public static final RegistryObject<Block> REINFORCED_DIMENSIONAL_STABILIZER_CASING =
            casing("reinforced_dimensional_stabilizer_casing", 7.0F);
    /**
     * Liquid blocks place the source fluids in the world. Each gets its fluid's RegistryObject as
     * a supplier, so the fluid is looked up lazily. The properties are copied from a vanilla
     * block, and the same chain is used for all five.
     */
    public static final RegistryObject<LiquidBlock> CONDUCTIVE_RESIN_BLOCK = BLOCKS.register(
            "conductive_resin",
            () -> new LiquidBlock(
                    CONDUCTIVE_RESIN,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_222994_()
            )
    );
    /**
     * Registered under the same path as its source fluid, "ore_slurry". Blocks and fluids are
     * separate registries, so the shared name does not clash.
     */
    public static final RegistryObject<LiquidBlock> ORE_SLURRY_BLOCK = BLOCKS.register(
            "ore_slurry",
            () -> new LiquidBlock(
                    ORE_SLURRY,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_222994_()
            )
    );
    public static final RegistryObject<LiquidBlock> REFINED_SLURRY_BLOCK = BLOCKS.register(
            "refined_slurry",
            () -> new LiquidBlock(
                    REFINED_SLURRY,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_222994_()
            )
    );
    public static final RegistryObject<LiquidBlock> STABILIZED_COOLANT_BLOCK = BLOCKS.register(
            "stabilized_coolant",
            () -> new LiquidBlock(
                    STABILIZED_COOLANT,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_222994_()
            )
    );
    public static final RegistryObject<LiquidBlock> HOT_COOLANT_BLOCK = BLOCKS.register(
            "hot_coolant",
            () -> new LiquidBlock(
                    HOT_COOLANT,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_222994_()
            )
    );

    /**
     * Each block entity type binds a constructor to the one block allowed to hold it.
     * POWERED_FURNACE.get() sits inside the supplier because RegistryObject.get() throws until the
     * block registry has filled, and Forge fills blocks before block entity types.
     */
    public static final RegistryObject<BlockEntityType<PoweredFurnaceBlockEntity>> POWERED_FURNACE_BE = BLOCK_ENTITIES.register(
            "powered_furnace",
            () -> BlockEntityType.Builder.m_155273_(
                    PoweredFurnaceBlockEntity::new,
                    POWERED_FURNACE.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<FrontierPulverizerBlockEntity>> FRONTIER_PULVERIZER_BE = BLOCK_ENTITIES.register(
            "frontier_pulverizer",
            () -> BlockEntityType.Builder.m_155273_(
                    FrontierPulverizerBlockEntity::new,
                    FRONTIER_PULVERIZER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<FrontierMagmaCrucibleBlockEntity>> MAGMA_CRUCIBLE_BE = BLOCK_ENTITIES.register(
            "magma_crucible",
            () -> BlockEntityType.Builder.m_155273_(
                    FrontierMagmaCrucibleBlockEntity::new,
                    MAGMA_CRUCIBLE.get()
            ).m_58966_(null)
    );
    /**
     * Same pattern: the coil winder block entity is valid only on COIL_WINDER.
     */
    public static final RegistryObject<BlockEntityType<CoilWinderBlockEntity>> COIL_WINDER_BE = BLOCK_ENTITIES.register(
            "coil_winder",
            () -> BlockEntityType.Builder.m_155273_(
                    CoilWinderBlockEntity::new,
                    COIL_WINDER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<OilPumpBlockEntity>> OIL_PUMP_BE = BLOCK_ENTITIES.register(
            "oil_pump",
            () -> BlockEntityType.Builder.m_155273_(
                    OilPumpBlockEntity::new,
                    OIL_PUMP.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<StorageMatrixAssemblerBlockEntity>> STORAGE_MATRIX_ASSEMBLER_BE = BLOCK_ENTITIES.register(
            "storage_matrix_assembler",
            () -> BlockEntityType.Builder.m_155273_(
                    StorageMatrixAssemblerBlockEntity::new,
                    STORAGE_MATRIX_ASSEMBLER.get()
            ).m_58966_(null)
    );
    /**
     * Controller block entity types each bind to exactly one controller block. Placing a
     * controller block entity class on a different block needs a new type or an extra block added
     * to this builder.
     */
    public static final RegistryObject<BlockEntityType<StorageCoreControllerBlockEntity>> STORAGE_CORE_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "storage_core_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    StorageCoreControllerBlockEntity::new,
                    STORAGE_CORE_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<CircuitAssemblyControllerBlockEntity>> CIRCUIT_ASSEMBLY_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "circuit_assembly_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    CircuitAssemblyControllerBlockEntity::new,
                    CIRCUIT_ASSEMBLY_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<ChemicalTowerControllerBlockEntity>> CHEMICAL_TOWER_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "chemical_tower_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    ChemicalTowerControllerBlockEntity::new,
                    CHEMICAL_TOWER_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<BulkPressControllerBlockEntity>> BULK_PRESS_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "bulk_press_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    BulkPressControllerBlockEntity::new,
                    BULK_PRESS_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<OreRefineryControllerBlockEntity>> ORE_REFINERY_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "ore_refinery_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    OreRefineryControllerBlockEntity::new,
                    ORE_REFINERY_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<ReactantColumnControllerBlockEntity>> REACTANT_COLUMN_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "reactant_column_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    ReactantColumnControllerBlockEntity::new,
                    REACTANT_COLUMN_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<CoolantPlantControllerBlockEntity>> COOLANT_PLANT_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "coolant_plant_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    CoolantPlantControllerBlockEntity::new,
                    COOLANT_PLANT_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<HeatExchangerControllerBlockEntity>> HEAT_EXCHANGER_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "heat_exchanger_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    HeatExchangerControllerBlockEntity::new,
                    HEAT_EXCHANGER_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<FrontierDynamoControllerBlockEntity>> FRONTIER_DYNAMO_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "frontier_dynamo_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    FrontierDynamoControllerBlockEntity::new,
                    FRONTIER_DYNAMO_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<PatternFoundryControllerBlockEntity>> PATTERN_FOUNDRY_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "pattern_foundry_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    PatternFoundryControllerBlockEntity::new,
                    PATTERN_FOUNDRY_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<WariumLeachingControllerBlockEntity>> WARIUM_LEACHING_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "warium_leaching_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    WariumLeachingControllerBlockEntity::new,
                    WARIUM_LEACHING_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<HeavyAssemblyControllerBlockEntity>> HEAVY_ASSEMBLY_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "heavy_assembly_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    HeavyAssemblyControllerBlockEntity::new,
                    HEAVY_ASSEMBLY_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<SatelliteCleanroomControllerBlockEntity>> SATELLITE_CLEANROOM_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "satellite_cleanroom_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    SatelliteCleanroomControllerBlockEntity::new,
                    SATELLITE_CLEANROOM_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<OrbitalFabricationControllerBlockEntity>> ORBITAL_FABRICATION_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "orbital_fabrication_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    OrbitalFabricationControllerBlockEntity::new,
                    ORBITAL_FABRICATION_CONTROLLER.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<DimensionalStabilizerControllerBlockEntity>> DIMENSIONAL_STABILIZER_CONTROLLER_BE = BLOCK_ENTITIES.register(
            "dimensional_stabilizer_controller",
            () -> BlockEntityType.Builder.m_155273_(
                    DimensionalStabilizerControllerBlockEntity::new,
                    DIMENSIONAL_STABILIZER_CONTROLLER.get()
            ).m_58966_(null)
    );
    /**
     * ItemBusBlockEntity serves both buses. The boolean is false for the input bus and true for
     * the output bus, and it is fixed per block here, so a bus cannot change direction after
     * placement.
     */
    public static final RegistryObject<BlockEntityType<ItemBusBlockEntity>> ITEM_INPUT_BUS_BE = BLOCK_ENTITIES.register(
            "item_input_bus",
            () -> BlockEntityType.Builder.m_155273_(
                    (pos, state) -> new ItemBusBlockEntity(pos, state, false),
                    ITEM_INPUT_BUS.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<ItemBusBlockEntity>> ITEM_OUTPUT_BUS_BE = BLOCK_ENTITIES.register(
            "item_output_bus",
            () -> BlockEntityType.Builder.m_155273_(
                    (pos, state) -> new ItemBusBlockEntity(pos, state, true),
                    ITEM_OUTPUT_BUS.get()
            ).m_58966_(null)
    );
    /**
     * FluidHatchBlockEntity follows the same rule: false on the input hatch, true on the output
     * hatch.
     */
    public static final RegistryObject<BlockEntityType<FluidHatchBlockEntity>> FLUID_INPUT_HATCH_BE = BLOCK_ENTITIES.register(
            "fluid_input_hatch",
            () -> BlockEntityType.Builder.m_155273_(
                    (pos, state) -> new FluidHatchBlockEntity(pos, state, false),
                    FLUID_INPUT_HATCH.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<FluidHatchBlockEntity>> FLUID_OUTPUT_HATCH_BE = BLOCK_ENTITIES.register(
            "fluid_output_hatch",
            () -> BlockEntityType.Builder.m_155273_(
                    (pos, state) -> new FluidHatchBlockEntity(pos, state, true),
                    FLUID_OUTPUT_HATCH.get()
            ).m_58966_(null)
    );
    /**
     * Energy hatches use two separate classes instead of a flag, so their constructors are passed
     * as method references.
     */
    public static final RegistryObject<BlockEntityType<EnergyInputHatchBlockEntity>> ENERGY_INPUT_HATCH_BE = BLOCK_ENTITIES.register(
            "energy_input_hatch",
            () -> BlockEntityType.Builder.m_155273_(
                    EnergyInputHatchBlockEntity::new,
                    ENERGY_INPUT_HATCH.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<EnergyOutputHatchBlockEntity>> ENERGY_OUTPUT_HATCH_BE = BLOCK_ENTITIES.register(
            "energy_output_hatch",
            () -> BlockEntityType.Builder.m_155273_(
                    EnergyOutputHatchBlockEntity::new,
                    ENERGY_OUTPUT_HATCH.get()
            ).m_58966_(null)
    );
    /**
     * SimplePortBlockEntity backs both the maintenance and muffler hatches. The maintenance hatch
     * passes true and the muffler hatch passes false.
     */
    public static final RegistryObject<BlockEntityType<SimplePortBlockEntity>> MAINTENANCE_HATCH_BE = BLOCK_ENTITIES.register(
            "maintenance_hatch",
            () -> BlockEntityType.Builder.m_155273_(
                    (pos, state) -> new SimplePortBlockEntity(pos, state, true),
                    MAINTENANCE_HATCH.get()
            ).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<SimplePortBlockEntity>> MUFFLER_HATCH_BE = BLOCK_ENTITIES.register(
            "muffler_hatch",
            () -> BlockEntityType.Builder.m_155273_(
                    (pos, state) -> new SimplePortBlockEntity(pos, state, false),
                    MUFFLER_HATCH.get()
            ).m_58966_(null)
    );

    /**
     * IForgeMenuType.create wraps a factory that also receives the network buffer the server
     * writes when opening the menu, so the client can rebuild the menu from that extra data.
     */
    public static final RegistryObject<MenuType<PoweredMachineMenu>> POWERED_MACHINE_MENU = MENUS.register(
            "powered_machine",
            () -> IForgeMenuType.create(PoweredMachineMenu::new)
    );
    public static final RegistryObject<MenuType<CoilWinderMenu>> COIL_WINDER_MENU = MENUS.register(
            "coil_winder",
            () -> IForgeMenuType.create(CoilWinderMenu::new)
    );
    public static final RegistryObject<MenuType<StorageMatrixAssemblerMenu>> STORAGE_MATRIX_ASSEMBLER_MENU = MENUS.register(
            "storage_matrix_assembler",
            () -> IForgeMenuType.create(StorageMatrixAssemblerMenu::new)
    );
    /**
     * STORAGE_CORE_CONTROLLER_MENU and the fourteen menus after it all produce
     * StorageCoreControllerMenu. Each registers a distinct MenuType whose factory is a different
     * static method, and which factory runs depends on the type the server opens.
     */
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> STORAGE_CORE_CONTROLLER_MENU = MENUS.register(
            "storage_core_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::new)
    );
    /**
     * The circuit assembly controller reuses the storage core menu class through its
     * circuitAssembly factory, not through a class of its own.
     */
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> CIRCUIT_ASSEMBLY_CONTROLLER_MENU = MENUS.register(
            "circuit_assembly_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::circuitAssembly)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> CHEMICAL_TOWER_CONTROLLER_MENU = MENUS.register(
            "chemical_tower_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::chemicalTower)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> BULK_PRESS_CONTROLLER_MENU = MENUS.register(
            "bulk_press_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::bulkPressLine)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> ORE_REFINERY_CONTROLLER_MENU = MENUS.register(
            "ore_refinery_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::oreRefineryArray)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> REACTANT_COLUMN_CONTROLLER_MENU = MENUS.register(
            "reactant_column_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::reactantColumn)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> COOLANT_PLANT_CONTROLLER_MENU = MENUS.register(
            "coolant_plant_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::coolantPlant)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> HEAT_EXCHANGER_CONTROLLER_MENU = MENUS.register(
            "heat_exchanger_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::heatExchanger)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> FRONTIER_DYNAMO_CONTROLLER_MENU = MENUS.register(
            "frontier_dynamo_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::frontierDynamo)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> PATTERN_FOUNDRY_CONTROLLER_MENU = MENUS.register(
            "pattern_foundry_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::patternFoundry)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> WARIUM_LEACHING_CONTROLLER_MENU = MENUS.register(
            "warium_leaching_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::wariumLeachingVat)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> HEAVY_ASSEMBLY_CONTROLLER_MENU = MENUS.register(
            "heavy_assembly_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::heavyAssemblyGantry)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> SATELLITE_CLEANROOM_CONTROLLER_MENU = MENUS.register(
            "satellite_cleanroom_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::satelliteCleanroom)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> ORBITAL_FABRICATION_CONTROLLER_MENU = MENUS.register(
            "orbital_fabrication_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::orbitalFabricationDock)
    );
    public static final RegistryObject<MenuType<StorageCoreControllerMenu>> DIMENSIONAL_STABILIZER_CONTROLLER_MENU = MENUS.register(
            "dimensional_stabilizer_controller",
            () -> IForgeMenuType.create(StorageCoreControllerMenu::dimensionalStabilizer)
    );
    /**
     * Both item buses share ITEM_BUS_MENU, and both fluid hatches share FLUID_HATCH_MENU. Which
     * direction is shown comes from the block entity, not from the menu type.
     */
    public static final RegistryObject<MenuType<ItemBusMenu>> ITEM_BUS_MENU = MENUS.register(
            "item_bus",
            () -> IForgeMenuType.create(ItemBusMenu::new)
    );
    public static final RegistryObject<MenuType<FluidHatchMenu>> FLUID_HATCH_MENU = MENUS.register(
            "fluid_hatch",
            () -> IForgeMenuType.create(FluidHatchMenu::new)
    );
    public static final RegistryObject<MenuType<EnergyHatchMenu>> ENERGY_HATCH_MENU = MENUS.register(
            "energy_hatch",
            () -> IForgeMenuType.create(EnergyHatchMenu::new)
    );
    /**
     * One menu type covers both SimplePortBlockEntity hatches.
     */
    public static final RegistryObject<MenuType<SimplePortMenu>> SIMPLE_PORT_MENU = MENUS.register(
            "simple_port",
            () -> IForgeMenuType.create(SimplePortMenu::new)
    );

    /**
     * Every recipe type is built with RecipeType.simple and the same path as its registry name via
     * id(), so the type's id and registry key stay equal. The serializer on the next line uses
     * that same path, which is the value recipe JSON files put in their type field.
     */
    public static final RegistryObject<RecipeType<StorageMatrixAssemblerRecipe>> STORAGE_MATRIX_ASSEMBLING_TYPE =
            RECIPE_TYPES.register("storage_matrix_assembling", () -> RecipeType.simple(id("storage_matrix_assembling")));
    public static final RegistryObject<RecipeSerializer<StorageMatrixAssemblerRecipe>>
            STORAGE_MATRIX_ASSEMBLING_SERIALIZER = RECIPE_SERIALIZERS.register(
            "storage_matrix_assembling",
            StorageMatrixAssemblerRecipe.Serializer::new
    );
    /**
     * Recipe type and serializer pairs follow the same pattern: the type and its serializer
     * register under one shared path.
     */
    public static final RegistryObject<RecipeType<StorageCoreRecipe>> STORAGE_CORE_ARRAY_TYPE =
            RECIPE_TYPES.register("storage_core_array", () -> RecipeType.simple(id("storage_core_array")));
    public static final RegistryObject<RecipeSerializer<StorageCoreRecipe>> STORAGE_CORE_ARRAY_SERIALIZER =
            RECIPE_SERIALIZERS.register("storage_core_array", StorageCoreRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<CircuitAssemblyRecipe>> CIRCUIT_ASSEMBLY_TYPE =
            RECIPE_TYPES.register("circuit_assembly", () -> RecipeType.simple(id("circuit_assembly")));
    public static final RegistryObject<RecipeSerializer<CircuitAssemblyRecipe>> CIRCUIT_ASSEMBLY_SERIALIZER =
            RECIPE_SERIALIZERS.register("circuit_assembly", CircuitAssemblyRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<ChemicalTowerRecipe>> CHEMICAL_TOWER_TYPE =
            RECIPE_TYPES.register("chemical_tower", () -> RecipeType.simple(id("chemical_tower")));
    public static final RegistryObject<RecipeSerializer<ChemicalTowerRecipe>> CHEMICAL_TOWER_SERIALIZER =
            RECIPE_SERIALIZERS.register("chemical_tower", ChemicalTowerRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<BulkPressRecipe>> BULK_PRESS_LINE_TYPE =
            RECIPE_TYPES.register("bulk_press_line", () -> RecipeType.simple(id("bulk_press_line")));
    public static final RegistryObject<RecipeSerializer<BulkPressRecipe>> BULK_PRESS_LINE_SERIALIZER =
            RECIPE_SERIALIZERS.register("bulk_press_line", BulkPressRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<OreRefineryRecipe>> ORE_REFINERY_ARRAY_TYPE =
            RECIPE_TYPES.register("ore_refinery_array", () -> RecipeType.simple(id("ore_refinery_array")));
    public static final RegistryObject<RecipeSerializer<OreRefineryRecipe>> ORE_REFINERY_ARRAY_SERIALIZER =
            RECIPE_SERIALIZERS.register("ore_refinery_array", OreRefineryRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<ReactantColumnRecipe>> REACTANT_COLUMN_TYPE =
            RECIPE_TYPES.register("reactant_column", () -> RecipeType.simple(id("reactant_column")));
    public static final RegistryObject<RecipeSerializer<ReactantColumnRecipe>> REACTANT_COLUMN_SERIALIZER =
            RECIPE_SERIALIZERS.register("reactant_column", ReactantColumnRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<CoolantPlantRecipe>> COOLANT_PLANT_TYPE =
            RECIPE_TYPES.register("coolant_plant", () -> RecipeType.simple(id("coolant_plant")));
    public static final RegistryObject<RecipeSerializer<CoolantPlantRecipe>> COOLANT_PLANT_SERIALIZER =
            RECIPE_SERIALIZERS.register("coolant_plant", CoolantPlantRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<HeatExchangerRecipe>> HEAT_EXCHANGER_STACK_TYPE =
            RECIPE_TYPES.register("heat_exchanger_stack", () -> RecipeType.simple(id("heat_exchanger_stack")));
    public static final RegistryObject<RecipeSerializer<HeatExchangerRecipe>> HEAT_EXCHANGER_STACK_SERIALIZER =
            RECIPE_SERIALIZERS.register("heat_exchanger_stack", HeatExchangerRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<DynamoHallRecipe>> FRONTIER_DYNAMO_HALL_TYPE =
            RECIPE_TYPES.register("frontier_dynamo_hall", () -> RecipeType.simple(id("frontier_dynamo_hall")));
    public static final RegistryObject<RecipeSerializer<DynamoHallRecipe>> FRONTIER_DYNAMO_HALL_SERIALIZER =
            RECIPE_SERIALIZERS.register("frontier_dynamo_hall", DynamoHallRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<PatternFoundryRecipe>> PATTERN_FOUNDRY_TYPE =
            RECIPE_TYPES.register("pattern_foundry", () -> RecipeType.simple(id("pattern_foundry")));
    public static final RegistryObject<RecipeSerializer<PatternFoundryRecipe>> PATTERN_FOUNDRY_SERIALIZER =
            RECIPE_SERIALIZERS.register("pattern_foundry", PatternFoundryRecipe.Serializer::new);
    /**
     * The five later multiblocks share RoadmapMultiblockRecipe. Each serializer is told its own
     * RecipeType plus two numbers. The serializer is built inside a supplier, so
     * WARIUM_LEACHING_VAT_TYPE is read only when serializers register.
     */
    public static final RegistryObject<RecipeType<RoadmapMultiblockRecipe>> WARIUM_LEACHING_VAT_TYPE =
            RECIPE_TYPES.register("warium_leaching_vat", () -> RecipeType.simple(id("warium_leaching_vat")));
    public static final RegistryObject<RecipeSerializer<RoadmapMultiblockRecipe>> WARIUM_LEACHING_VAT_SERIALIZER =
            RECIPE_SERIALIZERS.register(
                    "warium_leaching_vat",
                    () -> new RoadmapMultiblockRecipe.Serializer(WARIUM_LEACHING_VAT_TYPE, 96_000, 420)
            );
    /**
     * Heavy assembly gantry: 120_000 and 520, up from 96_000 and 420 for the leaching vat.
     */
    public static final RegistryObject<RecipeType<RoadmapMultiblockRecipe>> HEAVY_ASSEMBLY_GANTRY_TYPE =
            RECIPE_TYPES.register("heavy_assembly_gantry", () -> RecipeType.simple(id("heavy_assembly_gantry")));
    public static final RegistryObject<RecipeSerializer<RoadmapMultiblockRecipe>> HEAVY_ASSEMBLY_GANTRY_SERIALIZER =
            RECIPE_SERIALIZERS.register(
                    "heavy_assembly_gantry",
                    () -> new RoadmapMultiblockRecipe.Serializer(HEAVY_ASSEMBLY_GANTRY_TYPE, 120_000, 520)
            );
    /**
     * Satellite cleanroom: 150_000 and 560.
     */
    public static final RegistryObject<RecipeType<RoadmapMultiblockRecipe>> SATELLITE_CLEANROOM_TYPE =
            RECIPE_TYPES.register("satellite_cleanroom", () -> RecipeType.simple(id("satellite_cleanroom")));
    public static final RegistryObject<RecipeSerializer<RoadmapMultiblockRecipe>> SATELLITE_CLEANROOM_SERIALIZER =
            RECIPE_SERIALIZERS.register(
                    "satellite_cleanroom",
                    () -> new RoadmapMultiblockRecipe.Serializer(SATELLITE_CLEANROOM_TYPE, 150_000, 560)
            );
    /**
     * Orbital fabrication dock: 220_000 and 720.
     */
    public static final RegistryObject<RecipeType<RoadmapMultiblockRecipe>> ORBITAL_FABRICATION_DOCK_TYPE =
            RECIPE_TYPES.register("orbital_fabrication_dock", () -> RecipeType.simple(id("orbital_fabrication_dock")));
    public static final RegistryObject<RecipeSerializer<RoadmapMultiblockRecipe>> ORBITAL_FABRICATION_DOCK_SERIALIZER =
            RECIPE_SERIALIZERS.register(
                    "orbital_fabrication_dock",
                    () -> new RoadmapMultiblockRecipe.Serializer(ORBITAL_FABRICATION_DOCK_TYPE, 220_000, 720)
            );
    /**
     * Dimensional stabilizer has the largest pair, 280_000 and 840. Across the five shared-class
     * types both numbers only rise.
     */
    public static final RegistryObject<RecipeType<RoadmapMultiblockRecipe>> DIMENSIONAL_STABILIZER_TYPE =
            RECIPE_TYPES.register("dimensional_stabilizer", () -> RecipeType.simple(id("dimensional_stabilizer")));
    public static final RegistryObject<RecipeSerializer<RoadmapMultiblockRecipe>> DIMENSIONAL_STABILIZER_SERIALIZER =
            RECIPE_SERIALIZERS.register(
                    "dimensional_stabilizer",
                    () -> new RoadmapMultiblockRecipe.Serializer(DIMENSIONAL_STABILIZER_TYPE, 280_000, 840)
            );
    /**
     * The single-block machines have their own recipe classes. Pulverizing, melting and coil
     * winding each pair a simple type with its own serializer.
     */
    public static final RegistryObject<RecipeType<PulverizingRecipe>> PULVERIZING_TYPE =
            RECIPE_TYPES.register("pulverizing", () -> RecipeType.simple(id("pulverizing")));
    public static final RegistryObject<RecipeSerializer<PulverizingRecipe>> PULVERIZING_SERIALIZER =
            RECIPE_SERIALIZERS.register("pulverizing", PulverizingRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<MeltingRecipe>> MELTING_TYPE =
            RECIPE_TYPES.register("melting", () -> RecipeType.simple(id("melting")));
    public static final RegistryObject<RecipeSerializer<MeltingRecipe>> MELTING_SERIALIZER =
            RECIPE_SERIALIZERS.register("melting", MeltingRecipe.Serializer::new);
    public static final RegistryObject<RecipeType<CoilWindingRecipe>> COIL_WINDING_TYPE =
            RECIPE_TYPES.register("coil_winding", () -> RecipeType.simple(id("coil_winding")));
    public static final RegistryObject<RecipeSerializer<CoilWindingRecipe>> COIL_WINDING_SERIALIZER =
            RECIPE_SERIALIZERS.register("coil_winding", CoilWindingRecipe.Serializer::new);

    /**
     * Single tab registered as frontierworks:main. Its title is the translation key
     * "itemGroup.frontierworks", and its icon is a fresh frontier circuit stack. The lambda fills
     * its contents each time the game rebuilds the tab.
     */
    public static final RegistryObject<CreativeModeTab> CREATIVE_TAB = CREATIVE_TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.frontierworks"))
                    .m_257737_(() -> FRONTIER_CIRCUIT.get().m_7968_())
                    .m_257501_((parameters, output) -> {
                        // Entries appear in the tab in the order they are passed here, so
                        // reordering these lines reorders the tab. Items come first, then buckets,
                        // machines, hatches and casings.
                        output.m_246326_(FRONTIER_CIRCUIT.get());
                        output.m_246326_(STORAGE_MATRIX.get());
                        output.m_246326_(PATTERN_MATRIX.get());
                        output.m_246326_(BASIC_MACHINE_FRAME.get());
                        output.m_246326_(SEALED_MACHINE_FRAME.get());
                        output.m_246326_(INTEGRATED_MACHINE_FRAME.get());
                        output.m_246326_(MACHINE_LOGIC_CORE.get());
                        output.m_246326_(FRONTIER_PROCESSOR.get());
                        output.m_246326_(ADVANCED_FRONTIER_CIRCUIT.get());
                        output.m_246326_(MULTIBLOCK_PROJECTOR.get());
                        // The manual goes through a helper instead of the item call used here, so
                        // the stack it adds carries the book tag.
                        addFrontierWorksManual(output);
                        output.m_246326_(RESIN_CATALYST.get());
                        output.m_246326_(RESIN_BONDED_COMPONENT.get());
                        output.m_246326_(PRESS_DIE.get());
                        output.m_246326_(PROCESSOR_SHEET.get());
                        output.m_246326_(COMPRESSED_MACHINE_PLATE.get());
                        output.m_246326_(SPEED_COMPONENT.get());
                        output.m_246326_(EFFICIENCY_COMPONENT.get());
                        output.m_246326_(CAPACITY_COMPONENT.get());
                        output.m_246326_(BASIC_DYNAMO_TURBINE.get());
                        output.m_246326_(REINFORCED_DYNAMO_TURBINE.get());
                        output.m_246326_(FRONTIER_DYNAMO_TURBINE.get());
                        output.m_246326_(CATALYST_FILTER.get());
                        output.m_246326_(PURIFIED_REAGENT.get());
                        output.m_246326_(ENCODED_SUBSTRATE.get());
                        output.m_246326_(CRAFTING_LOGIC_PLATE.get());
                        output.m_246326_(IRON_DUST.get());
                        output.m_246326_(COPPER_DUST.get());
                        output.m_246326_(GOLD_DUST.get());
                        output.m_246326_(LEAD_DUST.get());
                        output.m_246326_(NICKEL_DUST.get());
                        output.m_246326_(SILVER_DUST.get());
                        output.m_246326_(TIN_DUST.get());
                        output.m_246326_(HEAVY_REAGENT_BLEND.get());
                        output.m_246326_(LEACHED_HEAVY_COMPOUND.get());
                        output.m_246326_(HEAVY_PLATING.get());
                        output.m_246326_(GANTRY_FRAME.get());
                        output.m_246326_(CLEANROOM_OPTICS.get());
                        output.m_246326_(SATELLITE_COMPONENT.get());
                        output.m_246326_(ORBITAL_FRAME.get());
                        output.m_246326_(DIMENSIONAL_FRAME.get());
                        // The tab reaches the fluids only through their buckets. The liquid blocks
                        // were registered without items, so they have nothing to list here.
                        output.m_246326_(CONDUCTIVE_RESIN_BUCKET.get());
                        output.m_246326_(ORE_SLURRY_BUCKET.get());
                        output.m_246326_(REFINED_SLURRY_BUCKET.get());
                        output.m_246326_(STABILIZED_COOLANT_BUCKET.get());
                        output.m_246326_(HOT_COOLANT_BUCKET.get());
                        // Machine and controller blocks are listed by block; the block items that
                        // block() registered under the same names are what the tab shows.
                        output.m_246326_(POWERED_FURNACE.get());
                        output.m_246326_(FRONTIER_PULVERIZER.get());
                        output.m_246326_(MAGMA_CRUCIBLE.get());
                        output.m_246326_(COIL_WINDER.get());
                        output.m_246326_(OIL_PUMP.get());
                        output.m_246326_(STORAGE_MATRIX_ASSEMBLER.get());
                        output.m_246326_(STORAGE_CORE_CONTROLLER.get());
                        output.m_246326_(CIRCUIT_ASSEMBLY_CONTROLLER.get());
                        output.m_246326_(CHEMICAL_TOWER_CONTROLLER.get());
                        output.m_246326_(BULK_PRESS_CONTROLLER.get());
                        output.m_246326_(ORE_REFINERY_CONTROLLER.get());
                        output.m_246326_(REACTANT_COLUMN_CONTROLLER.get());
                        output.m_246326_(COOLANT_PLANT_CONTROLLER.get());
                        output.m_246326_(HEAT_EXCHANGER_CONTROLLER.get());
                        output.m_246326_(FRONTIER_DYNAMO_CONTROLLER.get());
                        output.m_246326_(PATTERN_FOUNDRY_CONTROLLER.get());
                        output.m_246326_(WARIUM_LEACHING_CONTROLLER.get());
                        output.m_246326_(HEAVY_ASSEMBLY_CONTROLLER.get());
                        output.m_246326_(SATELLITE_CLEANROOM_CONTROLLER.get());
                        output.m_246326_(ORBITAL_FABRICATION_CONTROLLER.get());
                        output.m_246326_(DIMENSIONAL_STABILIZER_CONTROLLER.get());
                        // Hatches and buses are grouped after the controllers.
                        output.m_246326_(ITEM_INPUT_BUS.get());
                        output.m_246326_(ITEM_OUTPUT_BUS.get());
                        output.m_246326_(FLUID_INPUT_HATCH.get());
                        output.m_246326_(FLUID_OUTPUT_HATCH.get());
                        output.m_246326_(ENERGY_INPUT_HATCH.get());
                        output.m_246326_(ENERGY_OUTPUT_HATCH.get());
                        output.m_246326_(MAINTENANCE_HATCH.get());
                        output.m_246326_(MUFFLER_HATCH.get());
                        // Casing entries run in the same order as their field declarations.
                        output.m_246326_(FRONTIER_MACHINE_CASING.get());
                        output.m_246326_(FRONTIER_REINFORCED_CASING.get());
                        output.m_246326_(CIRCUIT_ASSEMBLY_CASING.get());
                        output.m_246326_(PRECISION_ASSEMBLY_CASING.get());
                        output.m_246326_(CHEMICAL_CASING.get());
                        output.m_246326_(REINFORCED_CHEMICAL_CASING.get());
                        output.m_246326_(BULK_PRESS_CASING.get());
                        output.m_246326_(HEAVY_PRESS_CASING.get());
                        output.m_246326_(REFINERY_CASING.get());
                        output.m_246326_(REINFORCED_REFINERY_CASING.get());
                        output.m_246326_(REACTANT_CASING.get());
                        output.m_246326_(REINFORCED_REACTANT_CASING.get());
                        output.m_246326_(COOLANT_CASING.get());
                        output.m_246326_(REINFORCED_COOLANT_CASING.get());
                        output.m_246326_(HEAT_EXCHANGER_CASING.get());
                        output.m_246326_(REINFORCED_HEAT_EXCHANGER_CASING.get());
                        output.m_246326_(DYNAMO_CASING.get());
                        output.m_246326_(REINFORCED_DYNAMO_CASING.get());
                        output.m_246326_(PATTERN_FOUNDRY_CASING.get());
                        output.m_246326_(REINFORCED_PATTERN_FOUNDRY_CASING.get());
                        output.m_246326_(WARIUM_LEACHING_CASING.get());
                        output.m_246326_(REINFORCED_WARIUM_LEACHING_CASING.get());
                        output.m_246326_(HEAVY_ASSEMBLY_CASING.get());
                        output.m_246326_(REINFORCED_HEAVY_ASSEMBLY_CASING.get());
                        output.m_246326_(CLEANROOM_CASING.get());
                        output.m_246326_(REINFORCED_CLEANROOM_CASING.get());
                        output.m_246326_(ORBITAL_FABRICATION_CASING.get());
                        output.m_246326_(REINFORCED_ORBITAL_FABRICATION_CASING.get());
                        output.m_246326_(DIMENSIONAL_STABILIZER_CASING.get());
                        output.m_246326_(REINFORCED_DIMENSIONAL_STABILIZER_CASING.get());
                    })
                    .m_257652_()
    );

    /**
     * Builds a manual stack with a tag and hands it to the tab, so creative players get a manual
     * already linked to its book.
     */
    private static void addFrontierWorksManual(CreativeModeTab.Output output) {
        // A new stack is made on every call, so the tag below is written onto that stack alone,
        // never onto a stack shared between calls.
        ItemStack manual = new ItemStack(FRONTIER_WORKS_MANUAL.get());
        // Tags the stack with the Patchouli book id it opens
        manual.m_41784_().m_128359_("patchouli:book", "frontierworks:frontierworks_manual");
        // This output call takes the prepared ItemStack rather than the item, so the tag written
        // above stays on the entry.
        output.m_246342_(manual);
    }

    /**
     * Private so the class is used only through its static fields and methods.
     */
    private FWContent() {
    }

    /**
     * Must be called once with the mod event bus during mod construction, before registration
     * starts. The order of these calls does not set the order in which registries fill: each
     * DeferredRegister adds its entries when Forge fires registration for its own registry.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        RECIPE_TYPES.register(bus);
        RECIPE_SERIALIZERS.register(bus);
        CREATIVE_TABS.register(bus);
        FLUID_TYPES.register(bus);
        FLUIDS.register(bus);
    }

    /**
     * Builds a resource location in this mod's namespace. The recipe types use it so their ids
     * match the RECIPE_TYPES paths; for example, id("melting") gives frontierworks:melting.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation("frontierworks", path);
    }

    /**
     * Registers a plain Item with default properties under the given path.
     */
    private static RegistryObject<Item> item(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    /**
     * The tooltip key is built by prefixing the name, so "iron_dust" reads
     * "tooltip.frontierworks.iron_dust". The name is captured by the supplier and used for both
     * the path and the key.
     */
    private static RegistryObject<Item> tooltipItem(String name) {
        return ITEMS.register(
                name,
                () -> new FrontierTooltipItem(new Item.Properties(), "tooltip.frontierworks." + name)
        );
    }

    /**
     * Registers a FrontierTurbineItem. Durability goes into the item properties, while the
     * efficiency multiplier and per-tick cap go to the turbine's constructor.
     */
    private static RegistryObject<Item> turbineItem(
            String name,
            int durability,
            float efficiencyMultiplier,
            int maxOutputPerTick
    ) {
        // All three values are captured by the supplier and used only when the item registry
        // fills. With the basic tier, that is durability 512, multiplier 1.05 and cap 320.
        return ITEMS.register(
                name,
                () -> new FrontierTurbineItem(
                        new Item.Properties().m_41503_(durability),
                        efficiencyMultiplier,
                        maxOutputPerTick
                )
        );
    }

    /**
     * Builds a FrontierMachineBlock for the given role from vanilla block properties. The strength
     * argument is the first of two numbers, and every machine uses the same second value, 8.0. The
     * block goes through block() so it also gets an item.
     */
    private static RegistryObject<Block> machine(String name, FrontierMachineRole role, float strength) {
        return block(
                name,
                () -> new FrontierMachineBlock(
                        role,
                        BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                                .m_60913_(strength, 8.0F)
                                .m_60999_()
                )
        );
    }

    /**
     * Same properties shape as machine(), but it creates a FrontierCasingBlock, which takes no
     * role. Only strength varies between casings.
     */
    private static RegistryObject<Block> casing(String name, float strength) {
        return block(
                name,
                () -> new FrontierCasingBlock(
                        BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                                .m_60913_(strength, 8.0F)
                                .m_60999_()
                )
        );
    }

    /**
     * Registers the block, then an item under the same path, and returns only the block's
     * RegistryObject. Callers reach the item through the block or the items registry.
     */
    private static RegistryObject<Block> block(String name, Supplier<Block> blockSupplier) {
        RegistryObject<Block> block = BLOCKS.register(name, blockSupplier);
        // block.get() runs inside the item supplier. Forge fills blocks before items, so the block
        // already exists when the item is built. Its tooltip key follows the
        // "tooltip.frontierworks." + name rule, so "chemical_casing" reads
        // "tooltip.frontierworks.chemical_casing".
        ITEMS.register(
                name,
                () -> new FrontierTooltipBlockItem(
                        block.get(),
                        new Item.Properties(),
                        "tooltip.frontierworks." + name
                )
        );
        return block;
    }

    /**
     * Ties the resin type, source, flowing fluid, bucket and liquid block into one Properties
     * object. The fluid suppliers call this method when they run, so every RegistryObject it names
     * already exists as a field. Slope find distance 2 and level drop of 2 per block mean that,
     * going from a source level of 8, flowing blocks step 6, 4, 2 and then stop, spreading three
     * blocks out.
     */
    private static ForgeFlowingFluid.Properties conductiveResinProperties() {
        return new ForgeFlowingFluid.Properties(CONDUCTIVE_RESIN_TYPE, CONDUCTIVE_RESIN, FLOWING_CONDUCTIVE_RESIN)
                .bucket(CONDUCTIVE_RESIN_BUCKET)
                .block(CONDUCTIVE_RESIN_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Same wiring and flow numbers for ore slurry. Each call returns a new Properties, so source
     * and flowing do not share one instance.
     */
    private static ForgeFlowingFluid.Properties oreSlurryProperties() {
        return new ForgeFlowingFluid.Properties(ORE_SLURRY_TYPE, ORE_SLURRY, FLOWING_ORE_SLURRY)
                .bucket(ORE_SLURRY_BUCKET)
                .block(ORE_SLURRY_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Same wiring and flow numbers for refined slurry.
     */
    private static ForgeFlowingFluid.Properties refinedSlurryProperties() {
        return new ForgeFlowingFluid.Properties(REFINED_SLURRY_TYPE, REFINED_SLURRY, FLOWING_REFINED_SLURRY)
                .bucket(REFINED_SLURRY_BUCKET)
                .block(REFINED_SLURRY_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Same wiring for stabilized coolant, with its constructor arguments split over several lines.
     */
    private static ForgeFlowingFluid.Properties stabilizedCoolantProperties() {
        return new ForgeFlowingFluid.Properties(
                STABILIZED_COOLANT_TYPE,
                STABILIZED_COOLANT,
                FLOWING_STABILIZED_COOLANT
        )
                .bucket(STABILIZED_COOLANT_BUCKET)
                .block(STABILIZED_COOLANT_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Same wiring for hot coolant. Its temperature is set on HOT_COOLANT_TYPE, not here; the flow
     * settings are the same as the other four.
     */
    private static ForgeFlowingFluid.Properties hotCoolantProperties() {
        return new ForgeFlowingFluid.Properties(HOT_COOLANT_TYPE, HOT_COOLANT, FLOWING_HOT_COOLANT)
                .bucket(HOT_COOLANT_BUCKET)
                .block(HOT_COOLANT_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }
}
