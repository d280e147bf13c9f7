/*
 * Connects the mod's machines to JEI (Just Enough Items). It declares one RecipeType per machine
 * recipe kind, then registers for each a category, the recipes held by the current client level
 * and a catalyst item, and adds handlers to several screens. onRuntimeAvailable stores the JEI
 * runtime in a static field, which showPoweredMachineRecipes later uses to open JEI's recipe view
 * on the type that matches a machine name. Drag-and-drop ghost targets for item bus filters and
 * storage core controller recipe targets are java.lang.reflect.Proxy objects over JEI's handler
 * interfaces, registered by reflection, with helpers that dig an ItemStack out of whatever
 * arguments JEI passes. All categories extend one shared base that supplies a blank 170x92
 * background, an item icon, energy and time labels, arrows, fluid amount labels and a tick-time
 * tooltip; the subclasses only place slots and choose which labels to draw.
 */
package net.dorvavan.frontierworks.compat.jei;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.dorvavan.frontierworks.client.ItemBusScreen;
import net.dorvavan.frontierworks.client.PoweredMachineScreen;
import net.dorvavan.frontierworks.client.StorageCoreControllerScreen;
import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.FluidIngredient;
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
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.fluids.FluidStack;

@JeiPlugin
public class FrontierWorksJeiPlugin implements IModPlugin {
    /**
     * JEI receives this id through getPluginUid; it shares the frontierworks namespace with every
     * RecipeType below.
     */
    private static final ResourceLocation PLUGIN_ID = new ResourceLocation("frontierworks", "jei_plugin");
    /**
     * Each RecipeType pairs an id with a recipe class. The same constant is passed to
     * registerCategories, registerRecipes and registerRecipeCatalysts, and that shared constant is
     * what links a category to its recipes and its catalyst item.
     */
    private static final RecipeType<StorageMatrixAssemblerRecipe> STORAGE_MATRIX_ASSEMBLING =
            RecipeType.create("frontierworks", "storage_matrix_assembling", StorageMatrixAssemblerRecipe.class);
    private static final RecipeType<StorageCoreRecipe> STORAGE_CORE_ARRAY =
            RecipeType.create("frontierworks", "storage_core_array", StorageCoreRecipe.class);
    private static final RecipeType<CircuitAssemblyRecipe> CIRCUIT_ASSEMBLY =
            RecipeType.create("frontierworks", "circuit_assembly", CircuitAssemblyRecipe.class);
    private static final RecipeType<ChemicalTowerRecipe> CHEMICAL_TOWER =
            RecipeType.create("frontierworks", "chemical_tower", ChemicalTowerRecipe.class);
    private static final RecipeType<BulkPressRecipe> BULK_PRESS_LINE =
            RecipeType.create("frontierworks", "bulk_press_line", BulkPressRecipe.class);
    private static final RecipeType<OreRefineryRecipe> ORE_REFINERY_ARRAY =
            RecipeType.create("frontierworks", "ore_refinery_array", OreRefineryRecipe.class);
    private static final RecipeType<ReactantColumnRecipe> REACTANT_COLUMN =
            RecipeType.create("frontierworks", "reactant_column", ReactantColumnRecipe.class);
    private static final RecipeType<CoolantPlantRecipe> COOLANT_PLANT =
            RecipeType.create("frontierworks", "coolant_plant", CoolantPlantRecipe.class);
    private static final RecipeType<HeatExchangerRecipe> HEAT_EXCHANGER_STACK =
            RecipeType.create("frontierworks", "heat_exchanger_stack", HeatExchangerRecipe.class);
    private static final RecipeType<DynamoHallRecipe> FRONTIER_DYNAMO_HALL =
            RecipeType.create("frontierworks", "frontier_dynamo_hall", DynamoHallRecipe.class);
    private static final RecipeType<PatternFoundryRecipe> PATTERN_FOUNDRY =
            RecipeType.create("frontierworks", "pattern_foundry", PatternFoundryRecipe.class);
    /**
     * These five types share RoadmapMultiblockRecipe as their class, so only their distinct ids
     * keep their categories, recipes and catalysts apart.
     */
    private static final RecipeType<RoadmapMultiblockRecipe> WARIUM_LEACHING_VAT =
            RecipeType.create("frontierworks", "warium_leaching_vat", RoadmapMultiblockRecipe.class);
    private static final RecipeType<RoadmapMultiblockRecipe> HEAVY_ASSEMBLY_GANTRY =
            RecipeType.create("frontierworks", "heavy_assembly_gantry", RoadmapMultiblockRecipe.class);
    private static final RecipeType<RoadmapMultiblockRecipe> SATELLITE_CLEANROOM =
            RecipeType.create("frontierworks", "satellite_cleanroom", RoadmapMultiblockRecipe.class);
    private static final RecipeType<RoadmapMultiblockRecipe> ORBITAL_FABRICATION_DOCK =
            RecipeType.create("frontierworks", "orbital_fabrication_dock", RoadmapMultiblockRecipe.class);
    private static final RecipeType<RoadmapMultiblockRecipe> DIMENSIONAL_STABILIZER =
            RecipeType.create("frontierworks", "dimensional_stabilizer", RoadmapMultiblockRecipe.class);
    /**
     * PULVERIZING, MELTING and COIL_WINDING, together with JEI's built-in smelting type, are the
     * only types that showPoweredMachineRecipes can open.
     */
    private static final RecipeType<PulverizingRecipe> PULVERIZING =
            RecipeType.create("frontierworks", "pulverizing", PulverizingRecipe.class);
    private static final RecipeType<MeltingRecipe> MELTING =
            RecipeType.create("frontierworks", "melting", MeltingRecipe.class);
    private static final RecipeType<CoilWindingRecipe> COIL_WINDING =
            RecipeType.create("frontierworks", "coil_winding", CoilWindingRecipe.class);
    /**
     * Stays null until JEI calls onRuntimeAvailable. Because the field is static, the static
     * helpers below can reach the runtime without a plugin instance, and every call made before
     * that point returns false.
     */
    private static IJeiRuntime RUNTIME;

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        RUNTIME = jeiRuntime;
    }

    /**
     * Picks a recipe type from a machine's display name by substring and asks JEI to show it,
     * returning whether a view was opened. The checks run in a fixed order, so a name containing
     * both "crucible" and "furnace" opens MELTING. For example, "Frontier Pulverizer" lowers to
     * "frontier pulverizer" and opens PULVERIZING. A null name becomes "", matches nothing and
     * returns false without touching JEI.
     */
    public static boolean showPoweredMachineRecipes(String machineName) {
        String name = machineName == null ? "" : machineName.toLowerCase();
        if (name.contains("pulverizer")) {
            return showRecipeType(PULVERIZING);
        }
        if (name.contains("crucible")) {
            return showRecipeType(MELTING);
        }
        if (name.contains("coil")) {
            return showRecipeType(COIL_WINDING);
        }
        if (name.contains("furnace")) {
            return showRecipeType(RecipeTypes.SMELTING);
        }
        return false;
    }

    // Opens JEI's recipes GUI on the given type, looking up the GUI and its showTypes method reflectively.
    private static boolean showRecipeType(RecipeType<?> recipeType) {
        // Before onRuntimeAvailable has run there is no runtime to ask, so nothing opens and the
        // caller sees false.
        if (RUNTIME == null || recipeType == null) {
            return false;
        }
        try {
            // getRecipesGui is looked up by name, with no arguments, on the runtime's concrete
            // class. If no such public method exists, the NoSuchMethodException lands in the catch
            // and false is returned.
            Object recipesGui = RUNTIME.getClass().getMethod("getRecipesGui").invoke(RUNTIME);
            // getMethods lists only public methods, inherited ones included. The first showTypes
            // with exactly one parameter receives a one-element list holding the type, and true is
            // returned right after that call without checking its result.
            for (var method : recipesGui.getClass().getMethods()) {
                if (method.getName().equals("showTypes") && method.getParameterCount() == 1) {
                    method.invoke(recipesGui, List.of(recipeType));
                    return true;
                }
            }
        } catch (Throwable ignored) {
            return false;
        }
        // Reached when the GUI object exposes no one-parameter showTypes, so nothing was shown.
        return false;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One IGuiHelper is shared by all nineteen categories to build their blank backgrounds and
        // item icons.
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new StorageMatrixAssemblerCategory(guiHelper),
                new StorageCoreArrayCategory(guiHelper),
                new CircuitAssemblyCategory(guiHelper),
                new ChemicalTowerCategory(guiHelper),
                new BulkPressLineCategory(guiHelper),
                new OreRefineryArrayCategory(guiHelper),
                new ReactantColumnCategory(guiHelper),
                new CoolantPlantCategory(guiHelper),
                new HeatExchangerStackCategory(guiHelper),
                new FrontierDynamoHallCategory(guiHelper),
                new PatternFoundryCategory(guiHelper),
                new RoadmapMultiblockCategory(
                        guiHelper,
                        WARIUM_LEACHING_VAT,
                        Component.m_237115_("jei.frontierworks.warium_leaching_vat"),
                        new ItemStack(FWContent.WARIUM_LEACHING_CONTROLLER.get()), "5x3x5 Warium Leaching Vat"
                ),
                new RoadmapMultiblockCategory(
                        guiHelper,
                        HEAVY_ASSEMBLY_GANTRY,
                        Component.m_237115_("jei.frontierworks.heavy_assembly_gantry"),
                        new ItemStack(FWContent.HEAVY_ASSEMBLY_CONTROLLER.get()), "5x5x7 Heavy Assembly Gantry"
                ),
                new RoadmapMultiblockCategory(
                        guiHelper,
                        SATELLITE_CLEANROOM,
                        Component.m_237115_("jei.frontierworks.satellite_cleanroom"),
                        new ItemStack(FWContent.SATELLITE_CLEANROOM_CONTROLLER.get()), "5x3x7 Satellite Cleanroom"
                ),
                new RoadmapMultiblockCategory(
                        guiHelper,
                        ORBITAL_FABRICATION_DOCK,
                        Component.m_237115_("jei.frontierworks.orbital_fabrication_dock"),
                        new ItemStack(FWContent.ORBITAL_FABRICATION_CONTROLLER.get()), "7x5x7 Orbital Fabrication Dock"
                ),
                new RoadmapMultiblockCategory(
                        guiHelper,
                        DIMENSIONAL_STABILIZER,
                        Component.m_237115_("jei.frontierworks.dimensional_stabilizer"),
                        new ItemStack(FWContent.DIMENSIONAL_STABILIZER_CONTROLLER.get()), "7x7x3 Dimensional Stabilizer"
                ),
                new PulverizingCategory(guiHelper),
                new MeltingCategory(guiHelper),
                new CoilWindingCategory(guiHelper)
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no client level there is nothing to read, so every category is left with no recipes
        // rather than this method failing.
        if (level == null) {
            return;
        }
        registration.addRecipes(STORAGE_MATRIX_ASSEMBLING,
                level.m_7465_().m_44013_(FWContent.STORAGE_MATRIX_ASSEMBLING_TYPE.get()));
        registration.addRecipes(STORAGE_CORE_ARRAY,
                level.m_7465_().m_44013_(FWContent.STORAGE_CORE_ARRAY_TYPE.get()));
        registration.addRecipes(CIRCUIT_ASSEMBLY,
                level.m_7465_().m_44013_(FWContent.CIRCUIT_ASSEMBLY_TYPE.get()));
        registration.addRecipes(CHEMICAL_TOWER,
                level.m_7465_().m_44013_(FWContent.CHEMICAL_TOWER_TYPE.get()));
        registration.addRecipes(BULK_PRESS_LINE,
                level.m_7465_().m_44013_(FWContent.BULK_PRESS_LINE_TYPE.get()));
        registration.addRecipes(ORE_REFINERY_ARRAY,
                level.m_7465_().m_44013_(FWContent.ORE_REFINERY_ARRAY_TYPE.get()));
        registration.addRecipes(REACTANT_COLUMN,
                level.m_7465_().m_44013_(FWContent.REACTANT_COLUMN_TYPE.get()));
        registration.addRecipes(COOLANT_PLANT,
                level.m_7465_().m_44013_(FWContent.COOLANT_PLANT_TYPE.get()));
        registration.addRecipes(HEAT_EXCHANGER_STACK,
                level.m_7465_().m_44013_(FWContent.HEAT_EXCHANGER_STACK_TYPE.get()));
        registration.addRecipes(FRONTIER_DYNAMO_HALL,
                level.m_7465_().m_44013_(FWContent.FRONTIER_DYNAMO_HALL_TYPE.get()));
        registration.addRecipes(PATTERN_FOUNDRY,
                level.m_7465_().m_44013_(FWContent.PATTERN_FOUNDRY_TYPE.get()));
        registration.addRecipes(WARIUM_LEACHING_VAT,
                level.m_7465_().m_44013_(FWContent.WARIUM_LEACHING_VAT_TYPE.get()));
        registration.addRecipes(HEAVY_ASSEMBLY_GANTRY,
                level.m_7465_().m_44013_(FWContent.HEAVY_ASSEMBLY_GANTRY_TYPE.get()));
        registration.addRecipes(SATELLITE_CLEANROOM,
                level.m_7465_().m_44013_(FWContent.SATELLITE_CLEANROOM_TYPE.get()));
        registration.addRecipes(ORBITAL_FABRICATION_DOCK,
                level.m_7465_().m_44013_(FWContent.ORBITAL_FABRICATION_DOCK_TYPE.get()));
        registration.addRecipes(DIMENSIONAL_STABILIZER,
                level.m_7465_().m_44013_(FWContent.DIMENSIONAL_STABILIZER_TYPE.get()));
        registration.addRecipes(PULVERIZING,
                level.m_7465_().m_44013_(FWContent.PULVERIZING_TYPE.get()));
        registration.addRecipes(MELTING,
                level.m_7465_().m_44013_(FWContent.MELTING_TYPE.get()));
        registration.addRecipes(COIL_WINDING,
                level.m_7465_().m_44013_(FWContent.COIL_WINDING_TYPE.get()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(FWContent.STORAGE_MATRIX_ASSEMBLER.get()), STORAGE_MATRIX_ASSEMBLING);
        registration.addRecipeCatalyst(new ItemStack(FWContent.STORAGE_CORE_CONTROLLER.get()), STORAGE_CORE_ARRAY);
        registration.addRecipeCatalyst(new ItemStack(FWContent.CIRCUIT_ASSEMBLY_CONTROLLER.get()), CIRCUIT_ASSEMBLY);
        registration.addRecipeCatalyst(new ItemStack(FWContent.CHEMICAL_TOWER_CONTROLLER.get()), CHEMICAL_TOWER);
        registration.addRecipeCatalyst(new ItemStack(FWContent.BULK_PRESS_CONTROLLER.get()), BULK_PRESS_LINE);
        registration.addRecipeCatalyst(new ItemStack(FWContent.ORE_REFINERY_CONTROLLER.get()), ORE_REFINERY_ARRAY);
        registration.addRecipeCatalyst(new ItemStack(FWContent.REACTANT_COLUMN_CONTROLLER.get()), REACTANT_COLUMN);
        registration.addRecipeCatalyst(new ItemStack(FWContent.COOLANT_PLANT_CONTROLLER.get()), COOLANT_PLANT);
        registration.addRecipeCatalyst(new ItemStack(FWContent.HEAT_EXCHANGER_CONTROLLER.get()), HEAT_EXCHANGER_STACK);
        registration.addRecipeCatalyst(new ItemStack(FWContent.FRONTIER_DYNAMO_CONTROLLER.get()), FRONTIER_DYNAMO_HALL);
        registration.addRecipeCatalyst(new ItemStack(FWContent.PATTERN_FOUNDRY_CONTROLLER.get()), PATTERN_FOUNDRY);
        registration.addRecipeCatalyst(new ItemStack(FWContent.WARIUM_LEACHING_CONTROLLER.get()), WARIUM_LEACHING_VAT);
        registration.addRecipeCatalyst(new ItemStack(FWContent.HEAVY_ASSEMBLY_CONTROLLER.get()), HEAVY_ASSEMBLY_GANTRY);
        registration.addRecipeCatalyst(new ItemStack(FWContent.SATELLITE_CLEANROOM_CONTROLLER.get()), SATELLITE_CLEANROOM);
        registration.addRecipeCatalyst(new ItemStack(FWContent.ORBITAL_FABRICATION_CONTROLLER.get()), ORBITAL_FABRICATION_DOCK);
        registration.addRecipeCatalyst(new ItemStack(FWContent.DIMENSIONAL_STABILIZER_CONTROLLER.get()), DIMENSIONAL_STABILIZER);
        // The powered furnace is attached to JEI's built-in RecipeTypes.SMELTING. That type has no
        // category in this plugin; JEI supplies it.
        registration.addRecipeCatalyst(new ItemStack(FWContent.POWERED_FURNACE.get()), RecipeTypes.SMELTING);
        registration.addRecipeCatalyst(new ItemStack(FWContent.FRONTIER_PULVERIZER.get()), PULVERIZING);
        registration.addRecipeCatalyst(new ItemStack(FWContent.MAGMA_CRUCIBLE.get()), MELTING);
        registration.addRecipeCatalyst(new ItemStack(FWContent.COIL_WINDER.get()), COIL_WINDING);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The handler is typed to PoweredMachineScreen, so getGuiExtraAreas receives the screen
        // already cast and needs no check.
        registration.addGuiContainerHandler(PoweredMachineScreen.class, new IGuiContainerHandler<>() {
            @Override
            public java.util.List<Rect2i> getGuiExtraAreas(PoweredMachineScreen screen) {
                return screen.getJeiExtraAreas();
            }
        });
        registration.addGuiContainerHandler(StorageCoreControllerScreen.class, new IGuiContainerHandler<>() {
            @Override
            public java.util.List<Rect2i> getGuiExtraAreas(StorageCoreControllerScreen screen) {
                return screen.getJeiExtraAreas();
            }
        });
        // Each ghost helper catches every Throwable itself. If the reflective API cannot be
        // reached, only that drag-and-drop feature is skipped and these calls return normally.
        registerItemBusGhostHandler(registration);
        registerControllerRecipeTargetGhostHandler(registration);
    }

    // Ghost ingredient handlers are built as dynamic proxies over JEI's interface and registered reflectively.
    private void registerItemBusGhostHandler(IGuiHandlerRegistration registration) {
        try {
            // The handler interface is loaded by name. If it cannot be found, the
            // ClassNotFoundException ends the method through the catch and nothing is registered.
            Class<?> handlerClass = Class.forName("mezz.jei.api.gui.handlers.IGhostIngredientHandler");
            // The proxy uses the interface's own class loader and implements only that interface,
            // so every call JEI makes on the handler reaches the lambda below.
            Object handler = Proxy.newProxyInstance(
                    handlerClass.getClassLoader(),
                    new Class[]{handlerClass},
                    (proxy, method, args) -> {
                        String name = method.getName();
                        if (name.equals("getTargets") || name.equals("getTargetsTyped")) {
                            // The screen and the dragged stack are found by scanning the arguments
                            // by type, not by position, so the argument order JEI uses does not
                            // matter.
                            ItemBusScreen screen = findArg(args, ItemBusScreen.class);
                            ItemStack stack = findItemStack(args);
                            // No target is offered when the screen argument is absent, when the
                            // screen refuses ghost filters, or when the stack dug out of the
                            // arguments satisfies m_41619_.
                            if (screen == null || !screen.acceptsGhostFilter() || stack.m_41619_()) {
                                return java.util.List.of();
                            }
                            // Offers at most one target, the screen's filter slot. The target also
                            // keeps this stack as the fallback for accept.
                            return java.util.List.of(createGhostTarget(screen, stack));
                        }
                        // onComplete returns nothing, so null is the only answer the proxy needs
                        // to give.
                        if (name.equals("onComplete")) {
                            return null;
                        }
                        // Every other call gets a zero-like default. This covers methods inherited
                        // from Object such as hashCode, which also reach a proxy's handler.
                        // Returning null for a primitive return type would make the proxy throw
                        // NullPointerException.
                        return defaultReturn(method.getReturnType());
                    }
            );
            // getMethod searches the registration's concrete class for a public
            // addGhostIngredientHandler(Class, handler). If no such method exists, the exception
            // is swallowed and item bus screens get no ghost dragging.
            var add = registration.getClass().getMethod("addGhostIngredientHandler", Class.class, handlerClass);
            add.invoke(registration, ItemBusScreen.class, handler);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same proxy pattern as registerItemBusGhostHandler, but for StorageCoreControllerScreen.
     * Targets exist only while acceptsRecipeTarget holds, and a drop hands the stack to
     * acceptRecipeTarget instead of to a filter slot.
     */
    private void registerControllerRecipeTargetGhostHandler(IGuiHandlerRegistration registration) {
        try {
            Class<?> handlerClass = Class.forName("mezz.jei.api.gui.handlers.IGhostIngredientHandler");
            Object handler = Proxy.newProxyInstance(
                    handlerClass.getClassLoader(),
                    new Class[]{handlerClass},
                    (proxy, method, args) -> {
                        String name = method.getName();
                        if (name.equals("getTargets") || name.equals("getTargetsTyped")) {
                            StorageCoreControllerScreen screen = findArg(args, StorageCoreControllerScreen.class);
                            ItemStack stack = findItemStack(args);
                            // acceptsRecipeTarget is checked again on each getTargets call, so
                            // whether a drop zone appears follows the screen's current state.
                            if (screen == null || !screen.acceptsRecipeTarget() || stack.m_41619_()) {
                                return java.util.List.of();
                            }
                            return java.util.List.of(createControllerRecipeTarget(screen, stack));
                        }
                        if (name.equals("onComplete")) {
                            return null;
                        }
                        return defaultReturn(method.getReturnType());
                    }
            );
            // Registered against StorageCoreControllerScreen.class, so this handler is tied to
            // that screen type only.
            var add = registration.getClass().getMethod("addGhostIngredientHandler", Class.class, handlerClass);
            add.invoke(registration, StorageCoreControllerScreen.class, handler);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds a one-off Target proxy bound to one screen and to the stack seen when targets were
     * requested. getArea answers with recipeTargetSlotBounds, accept forwards a stack to
     * acceptRecipeTarget and returns null for its void result, and every other call gets a
     * defaultReturn value.
     */
    private static Object createControllerRecipeTarget(StorageCoreControllerScreen screen, ItemStack initialStack) throws ClassNotFoundException {
        Class<?> targetClass = Class.forName("mezz.jei.api.gui.handlers.IGhostIngredientHandler$Target");
        return Proxy.newProxyInstance(
                targetClass.getClassLoader(),
                new Class[]{targetClass},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("getArea")) {
                        // The bounds are fetched on every call rather than cached, so the area
                        // follows whatever the screen reports at that moment.
                        return screen.recipeTargetSlotBounds();
                    }
                    if (name.equals("accept")) {
                        ItemStack accepted = findItemStack(args);
                        // If accept's arguments yield a stack satisfying m_41619_, initialStack is
                        // used instead. The getTargets handler only builds a target for a stack
                        // that does not satisfy m_41619_, and accepted is used only when it does
                        // not either, so either branch hands the screen such a stack.
                        screen.acceptRecipeTarget(accepted.m_41619_() ? initialStack : accepted);
                        return null;
                    }
                    return defaultReturn(method.getReturnType());
                }
        );
    }

    /**
     * Counterpart of createControllerRecipeTarget for item bus filters: the area comes from
     * filterSlotBounds and dropped stacks go to acceptGhostFilter.
     */
    private static Object createGhostTarget(ItemBusScreen screen, ItemStack initialStack) throws ClassNotFoundException {
        Class<?> targetClass = Class.forName("mezz.jei.api.gui.handlers.IGhostIngredientHandler$Target");
        return Proxy.newProxyInstance(
                targetClass.getClassLoader(),
                new Class[]{targetClass},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("getArea")) {
                        return screen.filterSlotBounds();
                    }
                    if (name.equals("accept")) {
                        ItemStack accepted = findItemStack(args);
                        // Same fallback as the controller target: a drop whose arguments yield a
                        // stack satisfying m_41619_ reuses the stack captured when the target was
                        // created.
                        screen.acceptGhostFilter(accepted.m_41619_() ? initialStack : accepted);
                        return null;
                    }
                    return defaultReturn(method.getReturnType());
                }
        );
    }

    /**
     * Returns the first argument that is an instance of type. It returns null when there is none,
     * or when args is null, which is how Proxy passes a call to a method with no parameters.
     */
    private static <T> T findArg(Object[] args, Class<T> type) {
        if (args == null) {
            return null;
        }
        for (Object arg : args) {
            if (type.isInstance(arg)) {
                return type.cast(arg);
            }
        }
        return null;
    }

    /**
     * Scans the arguments in order and returns the first one that extractItemStack turns into a
     * stack not satisfying m_41619_. Otherwise, and when args is null, it returns
     * ItemStack.f_41583_.
     */
    private static ItemStack findItemStack(Object[] args) {
        if (args == null) {
            return ItemStack.f_41583_;
        }
        for (Object arg : args) {
            ItemStack stack = extractItemStack(arg);
            if (!stack.m_41619_()) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    // Unwraps an ItemStack from a stack, an Optional, or any object exposing a stack getter.
    private static ItemStack extractItemStack(Object value) {
        if (value instanceof ItemStack stack) {
            return stack;
        }
        // An Optional is unwrapped recursively, so an Optional holding a wrapper object is handled
        // as well. An empty Optional yields f_41583_.
        if (value instanceof Optional<?> optional) {
            return optional.isPresent() ? extractItemStack(optional.get()) : ItemStack.f_41583_;
        }
        // Checked after the instanceof tests, which are already false for null, and before the
        // reflection below, where getClass on null would throw an exception that is not caught.
        if (value == null) {
            return ItemStack.f_41583_;
        }
        // Tries public no-argument getters in this fixed order and recurses on each result, so a
        // getter returning another wrapper or an Optional is unwrapped too. The first result
        // leading to a stack that does not satisfy m_41619_ wins.
        for (String methodName : java.util.List.of("getIngredient", "getItemStack", "getStack")) {
            try {
                // A missing getter raises NoSuchMethodException, and one that throws is wrapped as
                // InvocationTargetException. Both are ReflectiveOperationExceptions, so the loop
                // moves on to the next name.
                Object result = value.getClass().getMethod(methodName).invoke(value);
                ItemStack nestedStack = extractItemStack(result);
                if (!nestedStack.m_41619_()) {
                    return nestedStack;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Returns the zero value for boolean, int, long, float and double return types, and null
     * otherwise, which includes void and every reference type. Proxy calls that the handlers do
     * not name therefore do nothing.
     */
    private static Object defaultReturn(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class || type == short.class || type == byte.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0.0F;
        }
        if (type == double.class) {
            return 0.0D;
        }
        return null;
    }

    private static abstract class FrontierRecipeCategory<T> implements IRecipeCategory<T> {
        /**
         * The background and icon are built once per category in the constructor and returned
         * unchanged by the getters.
         */
        protected final IDrawable background;
        protected final IDrawable icon;
        private final RecipeType<T> recipeType;
        private final Component title;

        protected FrontierRecipeCategory(IGuiHelper guiHelper, RecipeType<T> recipeType, Component title, ItemStack iconStack) {
            // The background is blank, so every visible line, arrow and caption on a category page
            // comes from the draw helpers below.
            this.background = guiHelper.createBlankDrawable(170, 92);
            this.icon = guiHelper.createDrawableItemStack(iconStack);
            this.recipeType = recipeType;
            this.title = title;
        }

        @Override
        public RecipeType<T> getRecipeType() {
            return recipeType;
        }

        @Override
        public Component getTitle() {
            return title;
        }

        @Override
        public IDrawable getBackground() {
            return background;
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        /**
         * Writes the energy as "<n> FE" at (42,76) and the time as "<n> ticks" at (96,76), both in
         * grey. The ticks label lies inside the hover box x 94..165, y 74..85 that
         * getTooltipStrings checks, so hovering it explains the time in seconds.
         */
        protected void drawCost(GuiGraphics gui, int energy, int time, String structure) {
            Minecraft minecraft = Minecraft.m_91087_();
            gui.m_280056_(minecraft.f_91062_, energy + " FE", 42, 76, 0xFF404040, false);
            gui.m_280056_(minecraft.f_91062_, time + " ticks", 96, 76, 0xFF404040, false);
        }

        /**
         * Writes the blue Input and orange Output captions at the given x positions on row 52.
         * These are the same two colours used for input and output fluid amounts.
         */
        protected void drawInputOutputLabels(GuiGraphics gui, int inputX, int outputX) {
            Minecraft minecraft = Minecraft.m_91087_();
            gui.m_280056_(minecraft.f_91062_, "Input", inputX, 52, 0xFF2266AA, false);
            gui.m_280056_(minecraft.f_91062_, "Output", outputX, 52, 0xFFAA661F, false);
        }

        /**
         * Layout for the grid categories. Input goes at x 6 over the four-column grid from
         * addIngredients, and Output two pixels left of the output slot (138 for outputX 140). An
         * arrow runs from x 102 to 126 between them, after the grid, which ends at x 82.
         */
        protected void drawItemRecipeFlow(GuiGraphics gui, int outputX) {
            Minecraft minecraft = Minecraft.m_91087_();
            gui.m_280056_(minecraft.f_91062_, "Input", 6, 52, 0xFF2266AA, false);
            gui.m_280056_(minecraft.f_91062_, "Output", outputX - 2, 52, 0xFFAA661F, false);
            drawArrow(gui, 102, 28, 24, 8, 0xFF6F7780);
        }

        /**
         * Layout for single machines. The arrow runs from x 72 to 108 at y 22 with height 9,
         * between the input slot at x 4 and an output column at x 104 or 124.
         */
        protected void drawMachineRecipeFlow(GuiGraphics gui, int outputX) {
            Minecraft minecraft = Minecraft.m_91087_();
            int arrowX = 72;
            int arrowWidth = 36;
            gui.m_280056_(minecraft.f_91062_, "Input", 4, 52, 0xFF2266AA, false);
            gui.m_280056_(minecraft.f_91062_, "Output", outputX, 52, 0xFFAA661F, false);
            drawArrow(gui, arrowX, 22, arrowWidth, 9, 0xFF6F7780);
        }

        /**
         * Draws only the arrow, 46 wide from x 72 to 118, so it stops before the output slots that
         * start at x 124. The fluid categories set their captions and amounts themselves.
         */
        protected void drawFluidRecipeFlow(GuiGraphics gui, int outputX) {
            int arrowX = 72;
            int arrowWidth = 46;
            drawArrow(gui, arrowX, 22, arrowWidth, 9, 0xFF6F7780);
        }

        /**
         * Builds a right-pointing arrow from three rectangles passed to m_280509_ as corner
         * coordinates: a 3-pixel shaft around midY that stops 7 pixels short of the tip, a
         * full-height bar, and a shorter bar that reaches the tip. For x 102, y 28, width 24,
         * height 8, midY is 32; the shaft covers 102..119 by 31..34, the bar 118..122 by 28..36,
         * and the tip 121..126 by 30..34.
         */
        protected void drawArrow(GuiGraphics gui, int x, int y, int width, int height, int color) {
            int midY = y + height / 2;
            gui.m_280509_(x, midY - 1, x + width - 7, midY + 2, color);
            gui.m_280509_(x + width - 8, y, x + width - 4, y + height, color);
            gui.m_280509_(x + width - 5, y + 2, x + width, y + height - 2, color);
        }

        /**
         * Writes each amount as "<n>mB" in blue, stepping 20 pixels per fluid. This matches
         * setRecipe, which also spaces fluid slots 20 apart from the same start x, so each label
         * sits under its slot. An empty list draws nothing.
         */
        protected void drawFluidInputAmounts(GuiGraphics gui, List<FluidIngredient> fluidIngredients, int startX, int y) {
            int x = startX;
            for (FluidIngredient ingredient : fluidIngredients) {
                drawAmount(gui, x, y, ingredient.amount() + "mB", 0xFF2266AA);
                x += 20;
            }
        }

        /**
         * Output counterpart in orange, with the same 20-pixel step used by the fluid output slots
         * that start at x 124.
         */
        protected void drawFluidOutputAmounts(GuiGraphics gui, List<FluidStack> fluidResults, int startX, int y) {
            int x = startX;
            for (FluidStack result : fluidResults) {
                drawAmount(gui, x, y, result.getAmount() + "mB", 0xFFAA661F);
                x += 20;
            }
        }

        /**
         * Shared text helper. Callers pick blue 0xFF2266AA for inputs and orange 0xFFAA661F for
         * outputs.
         */
        protected void drawAmount(GuiGraphics gui, int x, int y, String amount, int color) {
            Minecraft minecraft = Minecraft.m_91087_();
            gui.m_280056_(minecraft.f_91062_, amount, x, y, color, false);
        }

        @Override
        public List<Component> getTooltipStrings(T recipe, IRecipeSlotsView recipeSlotsView, double mouseX, double mouseY) {
            List<Component> tooltip = new ArrayList<>();
            int ticks = recipeTime(recipe);
            if (ticks > 0 && inside(mouseX, mouseY, 94, 74, 72, 12)) {
                tooltip.add(Component.m_237113_(ticks + " ticks"));
                tooltip.add(Component.m_237113_(formatSeconds(ticks) + " seconds at 20 TPS"));
            }
            return tooltip;
        }

        private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
            // Half-open bounds: the left and top edges count, while x + width and y + height do
            // not.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }

        // Reads the recipe's time() reflectively; -1 when it has none.
        private static int recipeTime(Object recipe) {
            if (recipe == null) {
                return -1;
            }
            try {
                // time() is found by name on the recipe's class, so this works for any recipe type
                // that exposes a public no-argument time(). Negative numbers are clamped to 0,
                // which the tooltip treats like having no time. A missing or throwing time()
                // yields -1.
                Object value = recipe.getClass().getMethod("time").invoke(recipe);
                return value instanceof Number number ? Math.max(0, number.intValue()) : -1;
            } catch (ReflectiveOperationException ignored) {
                return -1;
            }
        }

        /**
         * Whole seconds print without decimals and other values with two. Locale.ROOT keeps the
         * decimal separator a dot. 40 ticks gives "2", 30 gives "1.50" and 7 gives "0.35".
         */
        private static String formatSeconds(int ticks) {
            double seconds = ticks / 20.0D;
            if (Math.abs(seconds - Math.rint(seconds)) < 0.0001D) {
                return Integer.toString((int) Math.rint(seconds));
            }
            return String.format(java.util.Locale.ROOT, "%.2f", seconds);
        }

        /**
         * Places ingredients row by row in a grid four wide, with a 20-pixel pitch starting at
         * (6,18). An ingredient whose m_43908_ array is empty is skipped without taking a cell, so
         * index counts only shown slots. The sixth shown ingredient (index 5) lands at x 6 + 1*20
         * = 26, y 18 + 1*20 = 38.
         */
        protected void addIngredients(IRecipeLayoutBuilder builder, List<Ingredient> ingredients) {
            int index = 0;
            for (Ingredient ingredient : ingredients) {
                if (ingredient.m_43908_().length > 0) {
                    int x = 6 + (index % 4) * 20;
                    int y = 18 + (index / 4) * 20;
                    builder.addSlot(RecipeIngredientRole.INPUT, x, y).addIngredients(ingredient);
                    index++;
                }
            }
        }
    }

    /**
     * Grid category: inputs from addIngredients, one output at (140,26), captions and arrow from
     * drawItemRecipeFlow(140), and energy and time from drawCost.
     */
    private static final class StorageMatrixAssemblerCategory extends FrontierRecipeCategory<StorageMatrixAssemblerRecipe> {
        private StorageMatrixAssemblerCategory(IGuiHelper guiHelper) {
            super(guiHelper, STORAGE_MATRIX_ASSEMBLING, Component.m_237115_("jei.frontierworks.storage_matrix_assembling"), new ItemStack(FWContent.STORAGE_MATRIX_ASSEMBLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, StorageMatrixAssemblerRecipe recipe, IFocusGroup focuses) {
            addIngredients(builder, recipe.ingredients());
            // The output slot is added unconditionally; only the mixed item and fluid categories
            // check the result first.
            builder.addSlot(RecipeIngredientRole.OUTPUT, 140, 26).addItemStack(recipe.result());
        }

        @Override
        public void draw(StorageMatrixAssemblerRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawItemRecipeFlow(gui, 140);
            drawCost(gui, recipe.energy(), recipe.time(), "Single block machine");
        }
    }

    /**
     * Same grid layout as StorageMatrixAssemblerCategory, keyed to STORAGE_CORE_ARRAY and the
     * storage core controller.
     */
    private static final class StorageCoreArrayCategory extends FrontierRecipeCategory<StorageCoreRecipe> {
        private StorageCoreArrayCategory(IGuiHelper guiHelper) {
            super(guiHelper, STORAGE_CORE_ARRAY, Component.m_237115_("jei.frontierworks.storage_core_array"), new ItemStack(FWContent.STORAGE_CORE_CONTROLLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, StorageCoreRecipe recipe, IFocusGroup focuses) {
            addIngredients(builder, recipe.ingredients());
            builder.addSlot(RecipeIngredientRole.OUTPUT, 140, 26).addItemStack(recipe.result());
        }

        @Override
        public void draw(StorageCoreRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawItemRecipeFlow(gui, 140);
            drawCost(gui, recipe.energy(), recipe.time(), "Storage Core Array");
        }
    }

    /**
     * Same grid layout, for CIRCUIT_ASSEMBLY recipes with the circuit assembly controller as icon.
     */
    private static final class CircuitAssemblyCategory extends FrontierRecipeCategory<CircuitAssemblyRecipe> {
        private CircuitAssemblyCategory(IGuiHelper guiHelper) {
            super(guiHelper, CIRCUIT_ASSEMBLY, Component.m_237115_("jei.frontierworks.circuit_assembly"), new ItemStack(FWContent.CIRCUIT_ASSEMBLY_CONTROLLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, CircuitAssemblyRecipe recipe, IFocusGroup focuses) {
            addIngredients(builder, recipe.ingredients());
            builder.addSlot(RecipeIngredientRole.OUTPUT, 140, 26).addItemStack(recipe.result());
        }

        @Override
        public void draw(CircuitAssemblyRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawItemRecipeFlow(gui, 140);
            drawCost(gui, recipe.energy(), recipe.time(), "3x3x4 Circuit Assembly Line");
        }
    }

    /**
     * Mixed item and fluid layout. Item inputs run along row 18 and fluid inputs along row 40,
     * each from x 4 in 20-pixel steps. The item output at (124,18) appears only when
     * recipe.result() does not satisfy m_41619_, and fluid outputs run along row 40 from x 124.
     */
    private static final class ChemicalTowerCategory extends FrontierRecipeCategory<ChemicalTowerRecipe> {
        private ChemicalTowerCategory(IGuiHelper guiHelper) {
            super(guiHelper, CHEMICAL_TOWER, Component.m_237115_("jei.frontierworks.chemical_tower"), new ItemStack(FWContent.CHEMICAL_TOWER_CONTROLLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, ChemicalTowerRecipe recipe, IFocusGroup focuses) {
            // Like addIngredients, skipped ingredients take no position, so shown item slots stay
            // contiguous.
            int x = 4;
            for (Ingredient ingredient : recipe.ingredients()) {
                if (ingredient.m_43908_().length > 0) {
                    builder.addSlot(RecipeIngredientRole.INPUT, x, 18).addIngredients(ingredient);
                    x += 20;
                }
            }
            // x restarts at 4, so the fluid slot positions, and the amount labels drawn at the
            // same x in draw, do not depend on how many item slots were shown.
            x = 4;
            for (FluidIngredient ingredient : recipe.fluidIngredients()) {
                builder.addSlot(RecipeIngredientRole.INPUT, x, 40).addFluidStack(ingredient.fluid(), ingredient.amount());
                x += 20;
            }
            if (!recipe.result().m_41619_()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, 124, 18).addItemStack(recipe.result());
            }
            int fluidX = 124;
            for (FluidStack result : recipe.fluidResults()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, fluidX, 40).addFluidStack(result.getFluid(), result.getAmount());
                fluidX += 20;
            }
        }

        @Override
        public void draw(ChemicalTowerRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            // Amount labels at y 60 sit under the fluid slots of row 40, at the x positions
            // setRecipe used.
            drawFluidRecipeFlow(gui, 124);
            drawCost(gui, recipe.energy(), recipe.time(), "3x3x4 Chemical Tower");
            drawFluidInputAmounts(gui, recipe.fluidIngredients(), 4, 60);
            drawFluidOutputAmounts(gui, recipe.fluidResults(), 124, 60);
        }
    }

    /**
     * Same grid layout as StorageMatrixAssemblerCategory, for BULK_PRESS_LINE recipes.
     */
    private static final class BulkPressLineCategory extends FrontierRecipeCategory<BulkPressRecipe> {
        private BulkPressLineCategory(IGuiHelper guiHelper) {
            super(guiHelper, BULK_PRESS_LINE, Component.m_237115_("jei.frontierworks.bulk_press_line"), new ItemStack(FWContent.BULK_PRESS_CONTROLLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, BulkPressRecipe recipe, IFocusGroup focuses) {
            addIngredients(builder, recipe.ingredients());
            builder.addSlot(RecipeIngredientRole.OUTPUT, 140, 26).addItemStack(recipe.result());
        }

        @Override
        public void draw(BulkPressRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawItemRecipeFlow(gui, 140);
            drawCost(gui, recipe.energy(), recipe.time(), "3x3x5 Bulk Press Line");
        }
    }

    /**
     * Unlike the other fluid categories, only the first item ingredient gets a slot, and the item
     * output sits at x 104 rather than 124.
     */
    private static final class OreRefineryArrayCategory extends FrontierRecipeCategory<OreRefineryRecipe> {
        private OreRefineryArrayCategory(IGuiHelper guiHelper) {
            super(guiHelper, ORE_REFINERY_ARRAY, Component.m_237115_("jei.frontierworks.ore_refinery_array"), new ItemStack(FWContent.ORE_REFINERY_CONTROLLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, OreRefineryRecipe recipe, IFocusGroup focuses) {
            // The isEmpty check guards get(0). A first ingredient whose m_43908_ array is empty
            // gets no slot at all.
            if (!recipe.ingredients().isEmpty() && recipe.ingredients().get(0).m_43908_().length > 0) {
                builder.addSlot(RecipeIngredientRole.INPUT, 4, 18).addIngredients(recipe.ingredients().get(0));
            }
            int x = 4;
            for (FluidIngredient ingredient : recipe.fluidIngredients()) {
                builder.addSlot(RecipeIngredientRole.INPUT, x, 40).addFluidStack(ingredient.fluid(), ingredient.amount());
                x += 20;
            }
            if (!recipe.result().m_41619_()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, 104, 18).addItemStack(recipe.result());
            }
            int fluidX = 124;
            for (FluidStack result : recipe.fluidResults()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, fluidX, 40).addFluidStack(result.getFluid(), result.getAmount());
                fluidX += 20;
            }
        }

        @Override
        public void draw(OreRefineryRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawFluidRecipeFlow(gui, 124);
            drawCost(gui, recipe.energy(), recipe.time(), "3x3x5 Ore Refinery");
            drawFluidInputAmounts(gui, recipe.fluidIngredients(), 4, 60);
            drawFluidOutputAmounts(gui, recipe.fluidResults(), 124, 60);
            Minecraft minecraft = Minecraft.m_91087_();
            // The count is the size of the whole ingredients list, including entries that never
            // got a slot. It is drawn just right of the single input slot, which ends at x 20;
            // three ingredients show "3x".
            gui.m_280056_(minecraft.f_91062_, recipe.ingredients().size() + "x", 24, 16, 0xFF404040, false);
        }
    }

    /**
     * Same slot layout as ChemicalTowerCategory, except that the item output sits at (104,18).
     */
    private static final class ReactantColumnCategory extends FrontierRecipeCategory<ReactantColumnRecipe> {
        private ReactantColumnCategory(IGuiHelper guiHelper) {
            super(guiHelper, REACTANT_COLUMN, Component.m_237115_("jei.frontierworks.reactant_column"), new ItemStack(FWContent.REACTANT_COLUMN_CONTROLLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, ReactantColumnRecipe recipe, IFocusGroup focuses) {
            int x = 4;
            for (Ingredient ingredient : recipe.ingredients()) {
                if (ingredient.m_43908_().length > 0) {
                    builder.addSlot(RecipeIngredientRole.INPUT, x, 18).addIngredients(ingredient);
                    x += 20;
                }
            }
            x = 4;
            for (FluidIngredient ingredient : recipe.fluidIngredients()) {
                builder.addSlot(RecipeIngredientRole.INPUT, x, 40).addFluidStack(ingredient.fluid(), ingredient.amount());
                x += 20;
            }
            if (!recipe.result().m_41619_()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, 104, 18).addItemStack(recipe.result());
            }
            int fluidX = 124;
            for (FluidStack result : recipe.fluidResults()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, fluidX, 40).addFluidStack(result.getFluid(), result.getAmount());
                fluidX += 20;
            }
        }

        @Override
        public void draw(ReactantColumnRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawFluidRecipeFlow(gui, 124);
            drawCost(gui, recipe.energy(), recipe.time(), "3x3x6 Reactant Column");
            drawFluidInputAmounts(gui, recipe.fluidIngredients(), 4, 60);
            drawFluidOutputAmounts(gui, recipe.fluidResults(), 124, 60);
        }
    }

    /**
     * Same layout as ReactantColumnCategory: item output at (104,18), fluid outputs from x 124 on
     * row 40, and amounts at y 60.
     */
    private static final class CoolantPlantCategory extends FrontierRecipeCategory<CoolantPlantRecipe> {
        private CoolantPlantCategory(IGuiHelper guiHelper) {
            super(guiHelper, COOLANT_PLANT, Component.m_237115_("jei.frontierworks.coolant_plant"), new ItemStack(FWContent.COOLANT_PLANT_CONTROLLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, CoolantPlantRecipe recipe, IFocusGroup focuses) {
            int x = 4;
            for (Ingredient ingredient : recipe.ingredients()) {
                if (ingredient.m_43908_().length > 0) {
                    builder.addSlot(RecipeIngredientRole.INPUT, x, 18).addIngredients(ingredient);
                    x += 20;
                }
            }
            x = 4;
            for (FluidIngredient ingredient : recipe.fluidIngredients()) {
                builder.addSlot(RecipeIngredientRole.INPUT, x, 40).addFluidStack(ingredient.fluid(), ingredient.amount());
                x += 20;
            }
            if (!recipe.result().m_41619_()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, 104, 18).addItemStack(recipe.result());
            }
            int fluidX = 124;
            for (FluidStack result : recipe.fluidResults()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, fluidX, 40).addFluidStack(result.getFluid(), result.getAmount());
                fluidX += 20;
            }
        }

        @Override
        public void draw(CoolantPlantRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawFluidRecipeFlow(gui, 124);
            drawCost(gui, recipe.energy(), recipe.time(), "3x3x5 Coolant Plant");
            drawFluidInputAmounts(gui, recipe.fluidIngredients(), 4, 60);
            drawFluidOutputAmounts(gui, recipe.fluidResults(), 124, 60);
        }
    }

    /**
     * Same layout as ReactantColumnCategory, keyed to HEAT_EXCHANGER_STACK.
     */
    private static final class HeatExchangerStackCategory extends FrontierRecipeCategory<HeatExchangerRecipe> {
        private HeatExchangerStackCategory(IGuiHelper guiHelper) {
            super(guiHelper, HEAT_EXCHANGER_STACK, Component.m_237115_("jei.frontierworks.heat_exchanger_stack"), new ItemStack(FWContent.HEAT_EXCHANGER_CONTROLLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, HeatExchangerRecipe recipe, IFocusGroup focuses) {
            int x = 4;
            for (Ingredient ingredient : recipe.ingredients()) {
                if (ingredient.m_43908_().length > 0) {
                    builder.addSlot(RecipeIngredientRole.INPUT, x, 18).addIngredients(ingredient);
                    x += 20;
                }
            }
            x = 4;
            for (FluidIngredient ingredient : recipe.fluidIngredients()) {
                builder.addSlot(RecipeIngredientRole.INPUT, x, 40).addFluidStack(ingredient.fluid(), ingredient.amount());
                x += 20;
            }
            if (!recipe.result().m_41619_()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, 104, 18).addItemStack(recipe.result());
            }
            int fluidX = 124;
            for (FluidStack result : recipe.fluidResults()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, fluidX, 40).addFluidStack(result.getFluid(), result.getAmount());
                fluidX += 20;
            }
        }

        @Override
        public void draw(HeatExchangerRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawFluidRecipeFlow(gui, 124);
            drawCost(gui, recipe.energy(), recipe.time(), "3x3x7 Heat Exchanger");
            drawFluidInputAmounts(gui, recipe.fluidIngredients(), 4, 60);
            drawFluidOutputAmounts(gui, recipe.fluidResults(), 124, 60);
        }
    }

    /**
     * Fluid-only generator layout: fluid inputs along row 16 from x 4 and fluid outputs from x
     * 124, with no item slots. draw does not call drawCost; it shows the recipe's energy as
     * generated output.
     */
    private static final class FrontierDynamoHallCategory extends FrontierRecipeCategory<DynamoHallRecipe> {
        private FrontierDynamoHallCategory(IGuiHelper guiHelper) {
            super(guiHelper, FRONTIER_DYNAMO_HALL, Component.m_237115_("jei.frontierworks.frontier_dynamo_hall"), new ItemStack(FWContent.FRONTIER_DYNAMO_CONTROLLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, DynamoHallRecipe recipe, IFocusGroup focuses) {
            int x = 4;
            for (FluidIngredient ingredient : recipe.fluidIngredients()) {
                builder.addSlot(RecipeIngredientRole.INPUT, x, 16).addFluidStack(ingredient.fluid(), ingredient.amount());
                x += 20;
            }
            int fluidX = 124;
            for (FluidStack result : recipe.fluidResults()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, fluidX, 16).addFluidStack(result.getFluid(), result.getAmount());
                fluidX += 20;
            }
        }

        @Override
        public void draw(DynamoHallRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            Minecraft minecraft = Minecraft.m_91087_();
            // Average output per tick, guarded twice: a time below 1 is treated as 1 so the
            // division cannot fail, and a result below 1 shows as 1. 12000 FE over 200 ticks gives
            // 60; 50 FE over 200 ticks truncates to 0 and is shown as 1.
            int fePerTick = Math.max(1, recipe.energy() / Math.max(1, recipe.time()));
            drawFluidRecipeFlow(gui, 124);
            // Amounts go at y 40, under the slots of row 16, and the captions move down to y 60
            // below them.
            drawFluidInputAmounts(gui, recipe.fluidIngredients(), 4, 40);
            drawFluidOutputAmounts(gui, recipe.fluidResults(), 124, 40);
            gui.m_280056_(minecraft.f_91062_, "Input", 4, 60, 0xFF2266AA, false);
            gui.m_280056_(minecraft.f_91062_, "Output", 124, 60, 0xFFAA661F, false);
            gui.m_280056_(minecraft.f_91062_, "Generates " + recipe.energy() + " FE", 44, 60, 0xFF404040, false);
            gui.m_280056_(minecraft.f_91062_, fePerTick + " FE/t avg", 44, 72, 0xFF404040, false);
        }
    }

    /**
     * Item and fluid inputs as in ChemicalTowerCategory, one item output at (124,18) and no fluid
     * outputs, so draw shows only input amounts.
     */
    private static final class PatternFoundryCategory extends FrontierRecipeCategory<PatternFoundryRecipe> {
        private PatternFoundryCategory(IGuiHelper guiHelper) {
            super(guiHelper, PATTERN_FOUNDRY, Component.m_237115_("jei.frontierworks.pattern_foundry"), new ItemStack(FWContent.PATTERN_FOUNDRY_CONTROLLER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, PatternFoundryRecipe recipe, IFocusGroup focuses) {
            int x = 4;
            for (Ingredient ingredient : recipe.ingredients()) {
                if (ingredient.m_43908_().length > 0) {
                    builder.addSlot(RecipeIngredientRole.INPUT, x, 18).addIngredients(ingredient);
                    x += 20;
                }
            }
            x = 4;
            for (FluidIngredient ingredient : recipe.fluidIngredients()) {
                builder.addSlot(RecipeIngredientRole.INPUT, x, 40).addFluidStack(ingredient.fluid(), ingredient.amount());
                x += 20;
            }
            if (!recipe.result().m_41619_()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, 124, 18).addItemStack(recipe.result());
            }
        }

        @Override
        public void draw(PatternFoundryRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawFluidRecipeFlow(gui, 124);
            drawCost(gui, recipe.energy(), recipe.time(), "3x5x5 Pattern Foundry");
            drawFluidInputAmounts(gui, recipe.fluidIngredients(), 4, 60);
        }
    }

    /**
     * One class serves the five roadmap machines. Each instance carries its own RecipeType, title
     * and icon through the base, plus the structureLabel passed to drawCost. The slot layout
     * matches ReactantColumnCategory.
     */
    private static final class RoadmapMultiblockCategory extends FrontierRecipeCategory<RoadmapMultiblockRecipe> {
        private final String structureLabel;

        private RoadmapMultiblockCategory(IGuiHelper guiHelper, RecipeType<RoadmapMultiblockRecipe> recipeType, Component title, ItemStack iconStack, String structureLabel) {
            super(guiHelper, recipeType, title, iconStack);
            this.structureLabel = structureLabel;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, RoadmapMultiblockRecipe recipe, IFocusGroup focuses) {
            int x = 4;
            for (Ingredient ingredient : recipe.ingredients()) {
                if (ingredient.m_43908_().length > 0) {
                    builder.addSlot(RecipeIngredientRole.INPUT, x, 18).addIngredients(ingredient);
                    x += 20;
                }
            }
            x = 4;
            for (FluidIngredient ingredient : recipe.fluidIngredients()) {
                builder.addSlot(RecipeIngredientRole.INPUT, x, 40).addFluidStack(ingredient.fluid(), ingredient.amount());
                x += 20;
            }
            if (!recipe.result().m_41619_()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, 104, 18).addItemStack(recipe.result());
            }
            int fluidX = 124;
            for (FluidStack result : recipe.fluidResults()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, fluidX, 40).addFluidStack(result.getFluid(), result.getAmount());
                fluidX += 20;
            }
        }

        @Override
        public void draw(RoadmapMultiblockRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawFluidRecipeFlow(gui, 124);
            drawCost(gui, recipe.energy(), recipe.time(), structureLabel);
            drawFluidInputAmounts(gui, recipe.fluidIngredients(), 4, 60);
            drawFluidOutputAmounts(gui, recipe.fluidResults(), 124, 60);
        }
    }

    /**
     * Single input at (4,18). The main output moves from x 124 to 104 when a secondary result
     * exists, so the secondary can take x 126, and draw moves the Output caption to match.
     */
    private static final class PulverizingCategory extends FrontierRecipeCategory<PulverizingRecipe> {
        private PulverizingCategory(IGuiHelper guiHelper) {
            super(guiHelper, PULVERIZING, Component.m_237115_("jei.frontierworks.pulverizing"), new ItemStack(FWContent.FRONTIER_PULVERIZER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, PulverizingRecipe recipe, IFocusGroup focuses) {
            builder.addSlot(RecipeIngredientRole.INPUT, 4, 18).addIngredients(recipe.ingredient());
            // hasSecondaryResult is consulted in both setRecipe and draw, so slot positions and
            // caption stay consistent for the same recipe.
            int mainOutputX = recipe.hasSecondaryResult() ? 104 : 124;
            builder.addSlot(RecipeIngredientRole.OUTPUT, mainOutputX, 18).addItemStack(recipe.result());
            if (recipe.hasSecondaryResult()) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, 126, 18).addItemStack(recipe.secondaryResult());
            }
        }

        @Override
        public void draw(PulverizingRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawMachineRecipeFlow(gui, recipe.hasSecondaryResult() ? 104 : 124);
            drawCost(gui, recipe.energy(), recipe.time(), "Frontier Pulverizer");
            if (recipe.hasSecondaryResult()) {
                Minecraft minecraft = Minecraft.m_91087_();
                // secondaryChance is multiplied by 100 and rounded to a whole percent, drawn under
                // the secondary slot: 0.25 shows "25%" and 0.125 rounds to 13.
                int chance = Math.round(recipe.secondaryChance() * 100.0F);
                gui.m_280056_(minecraft.f_91062_, chance + "%", 126, 38, 0xFF404040, false);
            }
        }
    }

    /**
     * One item input and one fluid output at (124,12). The amount is written at (124,50) by
     * wrapping the single result in a list for drawFluidOutputAmounts.
     */
    private static final class MeltingCategory extends FrontierRecipeCategory<MeltingRecipe> {
        private MeltingCategory(IGuiHelper guiHelper) {
            super(guiHelper, MELTING, Component.m_237115_("jei.frontierworks.melting"), new ItemStack(FWContent.MAGMA_CRUCIBLE.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, MeltingRecipe recipe, IFocusGroup focuses) {
            builder.addSlot(RecipeIngredientRole.INPUT, 4, 18).addIngredients(recipe.ingredient());
            FluidStack result = recipe.fluidResult();
            builder.addSlot(RecipeIngredientRole.OUTPUT, 124, 12).addFluidStack(result.getFluid(), result.getAmount());
        }

        @Override
        public void draw(MeltingRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawMachineRecipeFlow(gui, 124);
            drawCost(gui, recipe.energy(), recipe.time(), "Frontier Magma Crucible");
            drawFluidOutputAmounts(gui, List.of(recipe.fluidResult()), 124, 50);
        }
    }

    /**
     * Item inputs along row 18 skip any ingredient for which m_43947_ is true or whose m_43908_
     * array is empty. An optional fluid input sits at (64,34), with its amount at (64,60). The
     * result always gets a slot at (124,18).
     */
    private static final class CoilWindingCategory extends FrontierRecipeCategory<CoilWindingRecipe> {
        private CoilWindingCategory(IGuiHelper guiHelper) {
            super(guiHelper, COIL_WINDING, Component.m_237115_("jei.frontierworks.coil_winding"), new ItemStack(FWContent.COIL_WINDER.get()));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, CoilWindingRecipe recipe, IFocusGroup focuses) {
            int x = 4;
            for (Ingredient ingredient : recipe.ingredients()) {
                if (!ingredient.m_43947_() && ingredient.m_43908_().length > 0) {
                    builder.addSlot(RecipeIngredientRole.INPUT, x, 18).addIngredients(ingredient);
                    x += 20;
                }
            }
            if (recipe.hasFluidIngredient()) {
                builder.addSlot(RecipeIngredientRole.INPUT, 64, 34).addFluidStack(recipe.fluidIngredient().fluid(), recipe.fluidIngredient().amount());
            }
            builder.addSlot(RecipeIngredientRole.OUTPUT, 124, 18).addItemStack(recipe.result());
        }

        @Override
        public void draw(CoilWindingRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics gui, double mouseX, double mouseY) {
            drawMachineRecipeFlow(gui, 124);
            drawCost(gui, recipe.energy(), recipe.time(), "Coil Winder");
            // Guarded by the same hasFluidIngredient check as the fluid slot, so the amount label
            // never appears without its slot.
            if (recipe.hasFluidIngredient()) {
                drawAmount(gui, 64, 60, recipe.fluidIngredient().amount() + "mB", 0xFF2266AA);
            }
        }
    }

}
