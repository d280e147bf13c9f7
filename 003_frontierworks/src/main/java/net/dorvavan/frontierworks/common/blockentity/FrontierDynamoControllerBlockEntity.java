/*
 * Runs the controller of a five-by-three-by-five hall that turns input-hatch fluid into FE and
 * output fluids. Each server tick, tickMultiblock revalidates the structure when asked, resumes
 * the stored recipe or picks a new one, and plans a batch count. That count is capped by input
 * fluid, output-hatch room and FE buffer space. The recipe's energy and fluid totals are then paid
 * out in per-tick slices through cumulativeAmount, while inputs are taken only on the tick a
 * process starts. A turbine found in a maintenance hatch boosts and caps FE and is damaged when a
 * process completes. Numeric status codes and detail strings go to the base class for display.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.dorvavan.frontierworks.common.item.FrontierTurbineItem;
import net.dorvavan.frontierworks.common.menu.StorageCoreControllerMenu;
import net.dorvavan.frontierworks.common.multiblock.FluidIngredient;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.multiblock.MultiblockScanner;
import net.dorvavan.frontierworks.common.multiblock.PortScanResult;
import net.dorvavan.frontierworks.common.recipe.DynamoHallRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** Frontier Hall - Dynamo lane: FE output from hot fluid. */
public class FrontierDynamoControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<DynamoHallRecipe> {
    /**
     * validateStructure checks scan results against this definition's casing minimums, and
     * layoutLines gives the same footprint as text.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Frontier Dynamo Hall",
            "frontierworks:frontier_dynamo_hall_5x3x5",
            5, 3, 5,
            56,
            1,
            List.of(FWContent.DYNAMO_CASING, FWContent.REINFORCED_DYNAMO_CASING),
            List.of(FWContent.REINFORCED_DYNAMO_CASING)
    );

    public FrontierDynamoControllerBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.FRONTIER_DYNAMO_CONTROLLER_BE.get(), pos, state);
    }

    /**
     * Ticker entry point that ignores its level, position and state arguments and runs the
     * controller's own tick logic.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, FrontierDynamoControllerBlockEntity blockEntity) {
        blockEntity.tickMultiblock();
    }

    @Override protected MultiblockDefinition definition() { return DEFINITION; }
    @Override protected RecipeType<DynamoHallRecipe> recipeType() { return FWContent.FRONTIER_DYNAMO_HALL_TYPE.get(); }
    @Override protected MenuType<?> controllerMenuType() { return FWContent.FRONTIER_DYNAMO_CONTROLLER_MENU.get(); }
    @Override protected Component title() { return Component.m_237115_("container.frontierworks.frontier_dynamo_controller"); }
    @Override protected boolean requiresFluidInputHatch() { return true; }
    @Override protected boolean requiresFluidOutputHatch() { return true; }
    /**
     * Status codes reported by the base class when no recipes are loaded or inputs are missing;
     * the missing list is ignored and 49 is always returned.
     */
    @Override protected int noRecipesStatus() { return 48; }
    @Override protected String noRecipesMessage() { return "No Frontier Dynamo Hall recipes loaded"; }
    @Override protected int missingStatus(List<Ingredient> missing) { return 49; }
    /**
     * Max progress shown while no recipe is running, used in place of a recipe's time.
     */
    @Override protected int defaultMaxProgress() { return 320; }
    @Override public boolean supportsTurbines() { return true; }

    @Override
    protected void tickMultiblock() {
        // Work only happens on the server with a level present, so client copies never change
        // progress or hatches.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        if (shouldRefreshValidation()) validateStructure();
        List<DynamoHallRecipe> recipes = recipes();
        // Diagnostics are refreshed before the formed check, so the screen stays current even for
        // a broken structure.
        updateDynamoDiagnostics(recipes, "");

        if (!isFormed()) {
            setProgress(0);
            setPlannedBatchCount(0);
            setOperationEnergyRequired(0);
            return;
        }

        // Parallel is pinned to 1 because this hall scales through batches instead.
        setParallel(1);

        if (!enabled()) {
            // Progress is kept while disabled, and the plan is cleared only when idle, so a paused
            // process resumes with the same batch count.
            if (progress() == 0) setPlannedBatchCount(0);
            setOperationEnergyRequired(0);
            setStatus(21);
            updateDynamoDiagnostics(recipes, "Disabled by controller switch");
            setChangedAndSync();
            return;
        }

        // A process counts as active once progress has started under a real recipe id; that recipe
        // is then looked up by id rather than searched for again.
        boolean activeProcess = progress() > 0 && !noRecipeId().equals(activeRecipeId());
        Optional<DynamoHallRecipe> result = activeProcess ? activeRecipe(recipes) : findRecipe(List.of(), recipes);
        if (result.isEmpty()) {
            DynamoDiagnostic diagnostic = diagnoseRecipeFailure(recipes);
            // When a running recipe disappears, progress and plan are kept and only status and
            // details change, so the process can resume if the recipe returns.
            if (!activeProcess) setProgress(0);
            setMaxProgress(defaultMaxProgress());
            if (!activeProcess) setPlannedBatchCount(0);
            setOperationEnergyRequired(0);
            if (!activeProcess) setActiveRecipeId(diagnostic.recipeId());
            setStatus(diagnostic.status());
            updateDynamoDiagnostics(recipes, diagnostic.detail());
            setChangedAndSync();
            return;
        }

        DynamoHallRecipe recipe = result.get();
        setActiveRecipeId(recipe.m_6423_().toString());
        setMaxProgress(recipe.time());

        // Without batch mode a fresh start plans at most one batch.
        int multiplierLimit = batchMode() ? batchMultiplier() : 1;
        int fluidInputLimit = activeProcess ? Math.max(1, plannedBatchCount()) : possibleCraftsByFluidInput(recipe, multiplierLimit);
        int fluidOutputLimit = activeProcess ? Math.max(1, plannedBatchCount()) : possibleCraftsByFluidOutput(recipe, multiplierLimit);
        int stabilizedEnergyPerBatch = effectiveEnergyPerBatch(recipe);
        int energyOutputLimit = activeProcess ? Math.max(1, plannedBatchCount()) : possibleBatchesByEnergyOutput(stabilizedEnergyPerBatch, multiplierLimit);
        // A running process reuses its plan for every limit, so these checks run only at start.
        // For example, with a multiplier of 4, input for 3, output room for 4 and FE room for 2,
        // the process plans 2 batches.
        int processingBatches = activeProcess ? Math.max(1, plannedBatchCount()) : Math.max(0, Math.min(fluidInputLimit, Math.min(fluidOutputLimit, energyOutputLimit)));
        setPlannedBatchCount(processingBatches);
        // Uses the turbine-adjusted per-batch energy, times at least one batch.
        setOperationEnergyRequired(stabilizedEnergyPerBatch * Math.max(1, processingBatches));

        // Only reachable on a fresh start; the first zero limit, in the order input, output,
        // energy, picks the reported status.
        if (processingBatches <= 0) {
            if (fluidInputLimit <= 0) {
                setStatus(27);
                updateDynamoDiagnostics(recipes, missingFluidDetail(recipe));
            } else if (fluidOutputLimit <= 0) {
                setStatus(28);
                updateDynamoDiagnostics(recipes, "Stabilized coolant output hatch is full or contains the wrong fluid");
            } else {
                setStatus(51);
                updateDynamoDiagnostics(recipes, "FE output hatch buffer is full");
            }
            setChangedAndSync();
            return;
        }

        int previousProgress = progress();
        int nextProgress = Math.min(recipe.time(), previousProgress + 1);
        // Energy and fluid slices are computed before anything is moved, so every check below can
        // abort the tick without side effects.
        int generatedThisTick = tickEnergyOutput(recipe, previousProgress, nextProgress, processingBatches);
        List<FluidStack> fluidOutputThisTick = tickFluidOutputs(recipe, previousProgress, nextProgress, processingBatches);

        // With maxBatches 1 this returns 0 exactly when total hatch space is less than this tick's
        // FE slice.
        if (generatedThisTick > 0 && possibleBatchesByEnergyOutput(generatedThisTick, 1) <= 0) {
            setStatus(51);
            updateDynamoDiagnostics(recipes, "FE output hatch buffer is full");
            setChangedAndSync();
            return;
        }

        if (!canInsertFluidStacks(fluidOutputThisTick)) {
            setStatus(28);
            updateDynamoDiagnostics(recipes, "Stabilized coolant output hatch is full or contains the wrong fluid");
            setChangedAndSync();
            return;
        }

        // Inputs are drawn for all batches only when a process starts; later ticks of the same
        // process take nothing.
        if (!activeProcess && !consumeFluidInputs(recipe, processingBatches)) {
            setStatus(27);
            updateDynamoDiagnostics(recipes, missingFluidDetail(recipe));
            setChangedAndSync();
            return;
        }

        setStatus(1);
        insertFluidStacks(fluidOutputThisTick);
        // When the FE insert comes up short, progress is not advanced, so the same step is tried
        // again next tick.
        if (generatedThisTick > 0 && !insertGeneratedEnergy(generatedThisTick)) {
            setStatus(51);
            updateDynamoDiagnostics(recipes, "FE output hatch buffer is full");
            setChangedAndSync();
            return;
        }
        setProgress(nextProgress);

        // On completion the turbine takes one damage per batch, and progress returns to 0, so the
        // next tick starts a new process and consumes inputs again.
        if (nextProgress >= recipe.time()) {
            setLastCompletedBatchCount(processingBatches);
            damageInstalledTurbine(Math.max(1, processingBatches));
            setProgress(0);
        }
        updateDynamoDiagnostics(recipes, turbineGenerationDetail(recipe, generatedThisTick));
        setChangedAndSync();
    }

    @Override
    public void validateStructure() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        Direction outward = m_58900_().m_61143_(FrontierMachineBlock.FACING);
        // The controller's FACING value is the outward direction the scanner builds the structure
        // from.
        PortScanResult result = MultiblockScanner.scan(f_58857_, f_58858_, outward, definition());
        // The scan is stored before the checks, so hatch lists from a failed scan are still used
        // by the summaries and tick helpers.
        setScan(result);
        // Checks run in a fixed order and the first failure sets the unformed status; status 11
        // marks a formed hall.
        if (result.hasInvalidPosition()) setFormed(false, 5);
        else if (result.casingCount() < definition().minimumCasings()) setFormed(false, 5);
        else if (result.precisionCasingCount() < definition().minimumPrecisionCasings()) setFormed(false, 16);
        else if (result.energyOutputHatches().isEmpty()) setFormed(false, 50);
        else if (result.fluidInputHatches().isEmpty()) setFormed(false, 25);
        else if (result.fluidOutputHatches().isEmpty()) setFormed(false, 26);
        else if (!result.hasMaintenance()) setFormed(false, 9);
        else if (!result.hasMuffler()) setFormed(false, 10);
        else setFormed(true, 11);
    }

    @Override
    protected int totalEnergyStored() {
        int total = 0;
        if (f_58857_ == null) return 0;
        for (BlockPos pos : scan().energyOutputHatches()) {
            if (f_58857_.m_7702_(pos) instanceof EnergyOutputHatchBlockEntity energyHatch) {
                total += energyHatch.getEnergyStored();
            }
        }
        return total;
    }

    @Override
    public String portPositionSummary() {
        return "energyOut=" + summarizePositions(scan().energyOutputHatches())
                + ", fluidIn=" + summarizePositions(scan().fluidInputHatches())
                + ", fluidOut=" + summarizePositions(scan().fluidOutputHatches());
    }

    @Override
    public void refreshDebugState() {
        validateStructure();
        updateDynamoDiagnostics(recipes(), "");
    }

    @Override
    @Nullable
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        // Opening the menu forces a fresh structure scan, so the player sees current data rather
        // than the last tick's.
        refreshDebugState();
        return new StorageCoreControllerMenu(controllerMenuType(), containerId, playerInventory, this, data());
    }

    /**
     * Sums free space hatch by hatch and stops as soon as the space covers maxBatches. For
     * example, 1000 FE per batch, a limit of 4 and hatches with 1500 and 2000 free give 3500 /
     * 1000 = 3. A non-positive per-batch amount means energy never limits.
     */
    private int possibleBatchesByEnergyOutput(int feOutputPerBatch, int maxBatches) {
        if (feOutputPerBatch <= 0) return maxBatches;
        int totalRecoverableEnergySpace = 0;
        if (f_58857_ == null) return 0;
        for (BlockPos pos : scan().energyOutputHatches()) {
            if (f_58857_.m_7702_(pos) instanceof EnergyOutputHatchBlockEntity energyHatch) {
                totalRecoverableEnergySpace += energyHatch.getEnergySpace();
                if (totalRecoverableEnergySpace / feOutputPerBatch >= maxBatches) return maxBatches;
            }
        }
        return Math.min(maxBatches, totalRecoverableEnergySpace / feOutputPerBatch);
    }

    /**
     * Fills hatches in scan order and spills the rest into the next; true only when the whole
     * amount was placed.
     */
    private boolean insertGeneratedEnergy(int amount) {
        int remaining = amount;
        if (f_58857_ == null) return false;
        for (BlockPos pos : scan().energyOutputHatches()) {
            if (f_58857_.m_7702_(pos) instanceof EnergyOutputHatchBlockEntity energyHatch) {
                remaining -= energyHatch.receiveGeneratedEnergy(remaining, false);
                if (remaining <= 0) return true;
            }
        }
        return remaining <= 0;
    }

    private Optional<DynamoHallRecipe> activeRecipe(List<DynamoHallRecipe> recipes) {
        String activeId = activeRecipeId();
        // The no-recipe id means nothing is stored, so this gives empty without searching.
        if (noRecipeId().equals(activeId)) return Optional.empty();
        return recipes.stream().filter(recipe -> recipe.m_6423_().toString().equals(activeId)).findFirst();
    }

    /**
     * Repeats the single-batch overload once per planned batch and stops at the first batch that
     * cannot be paid.
     */
    private boolean consumeFluidInputs(DynamoHallRecipe recipe, int batches) {
        for (int i = 0; i < batches; i++) {
            if (!consumeFluidInputs(recipe)) return false;
        }
        return true;
    }

    /**
     * Planning value for one batch: the recipe energy times the turbine multiplier, rounded up,
     * capped at maxOutputPerTick times recipe time. For example, 1000 FE at 1.25 gives 1250, but a
     * cap of 5 FE/t over 200 ticks gives 1000.
     */
    private int effectiveEnergyPerBatch(DynamoHallRecipe recipe) {
        FrontierTurbineItem turbine = installedTurbine();
        if (turbine == null) return recipe.energy();
        int boosted = Math.max(1, (int) Math.ceil(recipe.energy() * turbine.efficiencyMultiplier()));
        int maxOutputCap = Math.max(1, turbine.maxOutputPerTick()) * Math.max(1, recipe.time());
        return Math.min(boosted, maxOutputCap);
    }

    private ItemStack installedTurbineStack() {
        if (f_58857_ == null) return ItemStack.f_41583_;
        // The first maintenance hatch holding a turbine item wins; other hatches are ignored.
        for (BlockPos pos : scan().maintenanceHatches()) {
            if (f_58857_.m_7702_(pos) instanceof SimplePortBlockEntity port) {
                ItemStack stack = port.turbineStack();
                if (!stack.m_41619_() && stack.m_41720_() instanceof FrontierTurbineItem) return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    private FrontierTurbineItem installedTurbine() {
        ItemStack stack = installedTurbineStack();
        return stack.m_41720_() instanceof FrontierTurbineItem turbine ? turbine : null;
    }

    /**
     * Damages only the first maintenance port holding any non-empty turbine stack, whatever its
     * item type.
     */
    private void damageInstalledTurbine(int completedBatches) {
        if (f_58857_ == null || completedBatches <= 0) return;
        for (BlockPos pos : scan().maintenanceHatches()) {
            if (f_58857_.m_7702_(pos) instanceof SimplePortBlockEntity port && !port.turbineStack().m_41619_()) {
                port.damageTurbine(completedBatches);
                return;
            }
        }
    }

    private String turbineGenerationDetail(DynamoHallRecipe recipe, int generatedThisTick) {
        FrontierTurbineItem turbine = installedTurbine();
        if (turbine == null) return "Generating " + recipe.energy() + " FE over " + recipe.time() + " ticks (" + generatedThisTick + " FE this tick)";
        // The multiplier becomes a whole percentage, so 1.25 shows as +25.
        int bonusPercent = Math.round((turbine.efficiencyMultiplier() - 1.0F) * 100.0F);
        return "Turbine: +" + bonusPercent + "%, cap " + turbine.maxOutputPerTick() + " FE/t | " + generatedThisTick + " FE this tick";
    }

    private String installedTurbineSummary() {
        ItemStack stack = installedTurbineStack();
        if (stack.m_41619_() || !(stack.m_41720_() instanceof FrontierTurbineItem turbine)) return noRecipeId();
        int bonusPercent = Math.round((turbine.efficiencyMultiplier() - 1.0F) * 100.0F);
        // Remaining durability is the stack's maximum damage minus its current damage.
        int remaining = stack.m_41776_() - stack.m_41773_();
        return stack.m_41786_().getString() + " (+" + bonusPercent + "%, " + turbine.maxOutputPerTick() + " FE/t, " + remaining + "/" + stack.m_41776_() + ")";
    }

    /**
     * Each tick pays out the difference between two cumulative points of the total for all
     * batches. For example, 1000 FE over 300 ticks gives 3, 3, then 4 FE on the first three ticks.
     * A turbine boosts only that slice and caps it at maxOutputPerTick, and a zero slice stays
     * zero.
     */
    private int tickEnergyOutput(DynamoHallRecipe recipe, int previousProgress, int nextProgress, int batches) {
        int totalEnergy = Math.max(0, recipe.energy() * Math.max(1, batches));
        int before = cumulativeAmount(totalEnergy, previousProgress, recipe.time());
        int after = cumulativeAmount(totalEnergy, nextProgress, recipe.time());
        int generated = after - before;
        if (generated <= 0) return 0;

        FrontierTurbineItem turbine = installedTurbine();
        if (turbine == null) return generated;
        int boosted = Math.max(1, (int) Math.ceil(generated * turbine.efficiencyMultiplier()));
        return Math.min(boosted, turbine.maxOutputPerTick());
    }

    /**
     * Slices each fluid result the same way as energy, scaled by the batch count; results whose
     * slice rounds to zero this tick are dropped.
     */
    private List<FluidStack> tickFluidOutputs(DynamoHallRecipe recipe, int previousProgress, int nextProgress, int parallel) {
        int multiplier = Math.max(1, parallel);
        return fluidResults(recipe).stream()
                .map(result -> {
                    int totalAmount = Math.max(0, result.getAmount() * multiplier);
                    int before = cumulativeAmount(totalAmount, previousProgress, recipe.time());
                    int after = cumulativeAmount(totalAmount, nextProgress, recipe.time());
                    int amount = after - before;
                    return amount <= 0 ? FluidStack.EMPTY : new FluidStack(result.getFluid(), amount);
                })
                .filter(result -> !result.isEmpty())
                .toList();
    }

    /**
     * Uses floor division through a long so total times progress cannot overflow an int. At full
     * progress it returns exactly the total, so the slices add up to the recipe amount; for
     * example, 1000 at 150 of 300 gives 500.
     */
    private int cumulativeAmount(int total, int progress, int maxProgress) {
        if (total <= 0 || maxProgress <= 0 || progress <= 0) return 0;
        int clampedProgress = Math.min(progress, maxProgress);
        return (int) ((long) total * clampedProgress / maxProgress);
    }

    /**
     * Checks each stack on its own; one that does not fit fails the whole list.
     */
    private boolean canInsertFluidStacks(List<FluidStack> stacks) {
        for (FluidStack stack : stacks) {
            if (!canInsertFluidStack(stack)) return false;
        }
        return true;
    }

    /**
     * Tries each output hatch in a simulated fill with the amount still left, so the check
     * succeeds only if the hatches together can take all of it.
     */
    private boolean canInsertFluidStack(FluidStack stack) {
        if (stack.isEmpty()) return true;
        int remaining = stack.getAmount();
        for (BlockPos pos : scan().fluidOutputHatches()) {
            if (f_58857_ == null || !(f_58857_.m_7702_(pos) instanceof FluidHatchBlockEntity fluidHatch)) continue;
            FluidStack simulated = stack.copy();
            simulated.setAmount(remaining);
            int accepted = fluidHatch.tank().fill(simulated, IFluidHandler.FluidAction.SIMULATE);
            remaining -= accepted;
            if (remaining <= 0) return true;
        }
        return false;
    }

    private void insertFluidStacks(List<FluidStack> stacks) {
        for (FluidStack stack : stacks) {
            // Fills from a copy so the computed stacks stay unchanged while the remainder shrinks
            // hatch by hatch.
            FluidStack remaining = stack.copy();
            for (BlockPos pos : scan().fluidOutputHatches()) {
                if (f_58857_ == null || !(f_58857_.m_7702_(pos) instanceof FluidHatchBlockEntity fluidHatch)) continue;
                int accepted = fluidHatch.tank().fill(remaining, IFluidHandler.FluidAction.EXECUTE);
                remaining.setAmount(remaining.getAmount() - accepted);
                if (remaining.isEmpty()) break;
            }
        }
    }

    /**
     * Finds why no recipe ran: none loaded, then a locked recipe that is absent, short of input
     * fluid or blocked, and otherwise the first recipe by id.
     */
    private DynamoDiagnostic diagnoseRecipeFailure(List<DynamoHallRecipe> recipes) {
        if (recipes.isEmpty()) return new DynamoDiagnostic(noRecipesStatus(), noRecipesMessage(), noRecipeId());
        if (recipeLocked() && !noRecipeId().equals(lockedRecipeId())) {
            Optional<DynamoHallRecipe> locked = recipes.stream().filter(recipe -> recipe.m_6423_().toString().equals(lockedRecipeId())).findFirst();
            if (locked.isEmpty()) return new DynamoDiagnostic(22, "Locked recipe is not loaded: " + lockedRecipeId(), lockedRecipeId());
            DynamoHallRecipe recipe = locked.get();
            if (possibleCraftsByFluidInput(recipe, 1) <= 0) return new DynamoDiagnostic(27, missingFluidDetail(recipe), recipe.m_6423_().toString());
            return new DynamoDiagnostic(22, "Locked recipe cannot run with current output ports", recipe.m_6423_().toString());
        }

        // The alphabetically lowest recipe id gives a stable example recipe when nothing is
        // locked.
        Optional<DynamoHallRecipe> first = recipes.stream().min(Comparator.comparing(recipe -> recipe.m_6423_().toString()));
        if (first.isEmpty()) return new DynamoDiagnostic(noRecipesStatus(), noRecipesMessage(), noRecipeId());
        DynamoHallRecipe recipe = first.get();
        if (possibleCraftsByFluidInput(recipe, 1) <= 0) return new DynamoDiagnostic(27, missingFluidDetail(recipe), recipe.m_6423_().toString());
        // Input fluid exists for the sample recipe, so status 11 is returned and the stall is
        // blamed elsewhere.
        return new DynamoDiagnostic(11, "Hot coolant is available", recipe.m_6423_().toString());
    }

    private String missingFluidDetail(DynamoHallRecipe recipe) {
        List<FluidIngredient> missing = missingFluids(recipe);
        // Falls back to a generic hot-coolant message when no specific missing fluid is found.
        return missing.isEmpty() ? "Missing fluid: hot coolant" : "Missing fluid: " + summarizeFluidIngredients(missing);
    }

    private void updateDynamoDiagnostics(List<DynamoHallRecipe> recipes, String detail) {
        setRecipeCount(recipes.size());
        // The hall has no item inputs, so the base class's item fields are fixed to zero or the
        // no-recipe placeholder.
        setInputStackCount(0);
        setFilteredInputSummary(noRecipeId());
        setFluidSummary(fluidIoSummary());
        setTurbineSummary(installedTurbineSummary());
        updateReadableDiagnostics(noRecipeId(), detail, energyOutputSummary());
    }

    /**
     * Lists stored and maximum FE for each energy hatch; a position holding another block shows
     * that block's registry id.
     */
    private String energyOutputSummary() {
        if (f_58857_ == null || scan().energyOutputHatches().isEmpty()) return noRecipeId();
        List<String> parts = scan().energyOutputHatches().stream().map(pos -> {
            var blockEntity = f_58857_.m_7702_(pos);
            if (blockEntity instanceof EnergyOutputHatchBlockEntity energy) return energy.getEnergyStored() + "/" + energy.getMaxEnergyStored() + " FE";
            var id = ForgeRegistries.BLOCKS.getKey(f_58857_.m_8055_(pos).m_60734_());
            return "invalid " + id;
        }).toList();
        return String.join(", ", parts);
    }

    @Override
    protected List<String> layoutLines() {
        // Text layout for the screen, with the legend entries as the final line.
        return List.of("Front layer:", "C C C C C", "C M K F C", "C C EO C C", "Coil intake layer:", "C C R C C", "C FI C FO C", "C C C C C", "Dynamo row:", "C C C C C", "C C C C C", "C C C C C", "Generator core layer:", "C C R C C", "C C C C C", "C C C C C", "Back layer:", "C C C C C", "C C C C C", "C C C C C", "K=frontier_dynamo_controller, C=dynamo casing, R=reinforced dynamo casing, FI=fluid input hatch, FO=fluid output hatch, EO=energy output hatch, M=maintenance, F=muffler");
    }

    /**
     * Carries status code, detail text and the recipe id shown after a failed lookup.
     */
    private record DynamoDiagnostic(int status, String detail, String recipeId) {}
}
