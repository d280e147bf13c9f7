/*
 * Runs a multiblock machine controller on the server side. Each call to tickMultiblock may rescan
 * the structure, then reads items from the input buses and fluids from the input hatches, picks a
 * matching recipe and plans how many crafts fit the inputs and output room. It then draws FE from
 * the energy hatches and advances progress, and when progress completes it consumes inputs and
 * inserts outputs. Subclasses supply the structure definition, recipe type, menu type and some
 * status codes. The `scan` result is shared state that almost every method reads to find ports.
 * Settings and diagnostic text are synced through setChangedAndSync, saved to NBT, and exposed to
 * the menu through a 28-slot ContainerData.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.dorvavan.frontierworks.common.menu.StorageCoreControllerMenu;
import net.dorvavan.frontierworks.common.multiblock.ControllerAction;
import net.dorvavan.frontierworks.common.multiblock.FluidIngredient;
import net.dorvavan.frontierworks.common.multiblock.FrontierFluidMachineRecipe;
import net.dorvavan.frontierworks.common.multiblock.FrontierMachineRecipe;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.multiblock.MultiblockScanner;
import net.dorvavan.frontierworks.common.multiblock.PortScanResult;
import net.dorvavan.frontierworks.common.util.FrontierStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * R must be both a vanilla recipe over a SimpleContainer and a FrontierMachineRecipe. Code that
 * needs ingredients, result, time, energy or fluids casts to FrontierMachineRecipe or tests for
 * FrontierFluidMachineRecipe.
 */
public abstract class AbstractFrontierMultiblockControllerBlockEntity<R extends Recipe<SimpleContainer> & FrontierMachineRecipe> extends SyncingBlockEntity implements MenuProvider {
    /**
     * With mode 0, crafts wait for output space. With mode 1, output-room checks are skipped as
     * long as at least one output bus exists, and whatever insertOutput cannot place is dropped.
     */
    public static final int OUTPUT_MODE_VOID_NOTHING = 0;
    public static final int OUTPUT_MODE_VOID_ITEMS = 1;
    /**
     * Caps how many invalid positions invalidPositionsSummary lists; any further entries collapse
     * into a "+N more" tail.
     */
    private static final int MAX_DEBUG_POSITIONS = 12;
    /**
     * Sentinel for "no recipe" and for empty summaries. Several checks compare lockedRecipeId
     * against it to tell whether a lock has captured a target yet.
     */
    private static final String NO_RECIPE_ID = "none";

    /**
     * Set only by setFormed. While false, tickMultiblock clears progress and planning and does no
     * crafting.
     */
    private boolean formed;
    /**
     * Defaults to on, and loading treats a missing "Enabled" key as on, so older saves keep
     * running.
     */
    private boolean enabled = true;
    private boolean recipeLocked;
    private boolean batchMode;
    private boolean inputSeparation;
    private boolean inputFilterEnabled;
    private int outputMode = OUTPUT_MODE_VOID_NOTHING;
    /**
     * Advances by `parallel` on each powered tick. Crafting happens once it reaches maxProgress,
     * which tickMultiblock sets from the active recipe's time.
     */
    private int progress;
    private int maxProgress;
    /**
     * Code shown through FrontierStatus. It starts at 5, the same code validateStructure uses for
     * an invalid or under-cased structure.
     */
    private int status = 5;
    /**
     * Number of energy hatches, clamped to between 1 and maxParallel(). It speeds up progress and
     * also multiplies both the FE drawn per tick and the crafts planned per operation.
     */
    private int parallel = 1;
    /**
     * Counts down once per tickMultiblock call. A rescan happens when it reaches zero, after which
     * it restarts at 80 while formed or 20 while not.
     */
    private int validationCooldown;
    /**
     * Latest MultiblockScanner result. Buses and hatches are looked up by the positions it holds,
     * so a port removed between rescans stays listed until the next scan, and the instanceof
     * checks simply skip it.
     */
    private PortScanResult scan = new PortScanResult();
    private int recipeCount;
    private int inputStackCount;
    /**
     * Crafts planned for the current operation. It is shown in menu slot 22 and used to scale both
     * energy figures.
     */
    private int plannedBatchCount = 1;
    private int lastCompletedBatchCount;
    /**
     * The recipe energy multiplied by the planned batches, for display only. The per-tick draw is
     * computed separately in tickMultiblock.
     */
    private int operationEnergyRequired;
    private String inputSummary = NO_RECIPE_ID;
    /**
     * Starts empty, unlike the other summaries which start as "none". projectorReport prints its
     * detail line only while this is not blank.
     */
    private String missingSummary = "";
    private String outputSummary = NO_RECIPE_ID;
    private String fluidSummary = NO_RECIPE_ID;
    private String filteredInputSummary = NO_RECIPE_ID;
    private String activeRecipeId = NO_RECIPE_ID;
    /**
     * While a lock is on but this is still "none", the next recipe findRecipe matches is captured
     * here.
     */
    private String lockedRecipeId = NO_RECIPE_ID;
    private String structureProblemSummary = "Structure not checked yet";
    private String turbineSummary = NO_RECIPE_ID;

    // Values synced to the controller menu; only some slots are writable from the client side.
    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            // Booleans travel as 1 or 0, and the port counts are sizes of the lists in the current
            // scan.
            return switch (index) {
                case 0 -> formed ? 1 : 0;
                case 1 -> progress;
                case 2 -> maxProgress;
                // Menu data travels as shorts, so the two FE figures go as 15-bit halves: low
                // half in 3 and 23, high half in 26 and 27.
                case 3 -> totalEnergyStored() & 0x7FFF;
                case 4 -> status;
                case 5 -> parallel;
                case 6 -> scan.hasInvalidPosition() ? 1 : 0;
                case 7 -> scan.invalidX();
                case 8 -> scan.invalidY();
                case 9 -> scan.invalidZ();
                case 10 -> scan.inputBuses().size();
                case 11 -> scan.outputBuses().size();
                case 12 -> scan.energyHatches().size();
                case 13 -> recipeCount;
                case 14 -> inputStackCount;
                case 15 -> scan.fluidHatches().size();
                case 16 -> enabled ? 1 : 0;
                case 17 -> recipeLocked ? 1 : 0;
                case 18 -> batchMode ? 1 : 0;
                case 19 -> inputSeparation ? 1 : 0;
                case 20 -> outputMode;
                case 21 -> inputFilterEnabled ? 1 : 0;
                case 22 -> plannedBatchCount;
                case 23 -> operationEnergyRequired & 0x7FFF;
                case 24 -> scan.hasMaintenance() ? 1 : 0;
                case 25 -> scan.hasMuffler() ? 1 : 0;
                // Example: 40000 FE stored gives 40000 & 0x7FFF = 7232 in slot 3 and 40000 >>> 15
                // = 1 here, and 1 × 32768 + 7232 restores 40000.
                case 26 -> totalEnergyStored() >>> 15 & 0x7FFF;
                case 27 -> operationEnergyRequired >>> 15 & 0x7FFF;
                default -> 0;
            };
        }

        // Applies values received for the menu's data slots. Indices that are derived from the
        // scan or from stored energy have no case here and are ignored. Slot 5 is clamped to at
        // least 1, and slots 22 and 23 to at least 0.
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> formed = value != 0;
                case 1 -> progress = value;
                case 2 -> maxProgress = value;
                case 4 -> status = value;
                case 5 -> parallel = Math.max(1, value);
                case 13 -> recipeCount = value;
                case 14 -> inputStackCount = value;
                case 16 -> enabled = value != 0;
                case 17 -> recipeLocked = value != 0;
                case 18 -> batchMode = value != 0;
                case 19 -> inputSeparation = value != 0;
                case 20 -> outputMode = value;
                case 21 -> inputFilterEnabled = value != 0;
                case 22 -> plannedBatchCount = Math.max(0, value);
                case 23 -> operationEnergyRequired = Math.max(0, value);
                default -> {
                }
            }
        }

        public int m_6499_() {
            // Must cover the indices 0 to 27 that the getter's switch answers.
            return 28;
        }
    };

    /**
     * Seeds maxProgress with the subclass default so the menu shows a nonzero maximum before any
     * recipe has been matched.
     */
    protected AbstractFrontierMultiblockControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.maxProgress = this.defaultMaxProgress();
    }

    /**
     * Gives the structure size, the casing requirements, the machine name and the structure id
     * that the scan, the visuals and the reports all use.
     */
    protected abstract MultiblockDefinition definition();
    protected abstract RecipeType<R> recipeType();
    protected abstract MenuType<?> controllerMenuType();
    protected abstract Component title();
    /**
     * Status used by diagnoseRecipeFailure when no recipes of recipeType() are loaded; the
     * matching message comes from noRecipesMessage.
     */
    protected abstract int noRecipesStatus();
    protected abstract String noRecipesMessage();
    /**
     * Picks the status for the nearest recipe from the ingredients it still lacks, so each machine
     * can report its own reason codes.
     */
    protected abstract int missingStatus(List<Ingredient> missing);

    /**
     * The projector accessors expose the definition, facing, controller position and layout lines
     * to callers outside this class hierarchy.
     */
    public MultiblockDefinition projectorDefinition() {
        return this.definition();
    }

    public Direction projectorFacing() {
        BlockState state = this.m_58900_();
        // Falls back to NORTH when the block state has no FACING property.
        return state.m_61138_(FrontierMachineBlock.FACING) ? state.m_61143_(FrontierMachineBlock.FACING) : Direction.NORTH;
    }

    public BlockPos projectorControllerPos() {
        return this.f_58858_;
    }

    public List<String> projectorLayoutLines() {
        return this.layoutLines();
    }

    /**
     * expectedLayoutToken parses these lines. With this default no line ends in ':', so no layer
     * is ever matched and every invalid block is described as needing a general casing.
     */
    protected List<String> layoutLines() {
        return List.of("No layer layout documented for this controller.");
    }

    /**
     * When true, validateStructure refuses to form without at least one fluid input hatch (status
     * 25). The output variant below does the same with status 26.
     */
    protected boolean requiresFluidInputHatch() {
        return false;
    }

    protected boolean requiresFluidOutputHatch() {
        return false;
    }

    /**
     * Used as maxProgress when no recipe matches, in the constructor, and when loading a tag that
     * lacks "MaxProgress".
     */
    protected int defaultMaxProgress() {
        return 400;
    }

    /**
     * Upper bound for `parallel`, however many energy hatches are attached; with the default, 6
     * hatches still give 4.
     */
    protected int maxParallel() {
        return 4;
    }

    /**
     * In batch mode crafts per operation become parallel × this value; with 2 hatches and the
     * default, that is 8.
     */
    protected int batchMultiplier() {
        return 4;
    }

    /**
     * Gate order matters here. An unformed structure resets and stops first, then a disabled
     * switch, then filtered inputs, then a missing recipe, then full outputs, then low FE. Only
     * after all of these does progress advance. Each gate writes its own status and
     * missing-summary text.
     */
    protected void tickMultiblock() {
        // Client copies only receive state through sync and never run this logic.
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        // Because of the post-decrement, the rescan runs when the counter is already at 0. After
        // it is reset to 80, the next rescan comes 81 calls later, and after a reset to 20 it
        // comes 21 calls later.
        if (this.validationCooldown-- <= 0) {
            this.validationCooldown = this.formed ? 80 : 20;
            this.validateStructure();
        }

        // These lists hold the stacks the bus handlers return, not copies. Every simulation below
        // copies them through copyStacks before changing counts.
        List<ItemStack> stacks = this.inputStacks();
        List<R> recipes = this.recipes();
        // Runs even while unformed or disabled, so the menu always shows current inputs, recipe
        // count and the nearest recipe.
        this.updateRecipeDiagnostics(stacks, recipes);

        if (!this.formed) {
            this.progress = 0;
            this.plannedBatchCount = 0;
            this.operationEnergyRequired = 0;
            return;
        }

        // With zero hatches the value would be 1, but validateStructure does not form without an
        // energy hatch.
        this.parallel = Math.max(1, Math.min(this.maxParallel(), this.scan.energyHatches().size()));
        // Progress is kept while disabled, so switching back on resumes the operation where it
        // stopped.
        if (!this.enabled) {
            this.plannedBatchCount = 0;
            this.operationEnergyRequired = 0;
            this.setStatus(21);
            this.updateReadableDiagnostics(this.inputSummary, "Disabled by controller switch", this.outputSummary);
            return;
        }
        // With the input filter on, any input stack that no candidate recipe can use halts the
        // machine and discards progress until the stack is removed.
        if (this.inputFilterEnabled && this.hasFilteredInputItems(stacks, recipes)) {
            this.progress = 0;
            this.plannedBatchCount = 0;
            this.operationEnergyRequired = 0;
            this.setStatus(23);
            this.updateReadableDiagnostics(this.inputSummary, "Filtered inputs: " + this.filteredInputSummary, this.outputSummary);
            return;
        }

        // Besides finding a recipe, this can capture the lock target, which changes lockedRecipeId
        // and syncs.
        Optional<R> recipe = this.findRecipe(stacks, recipes);
        // With no match, progress and max progress go back to defaults and the failure diagnosis
        // supplies the status, the text and the nearest recipe id.
        if (recipe.isEmpty()) {
            this.progress = 0;
            this.maxProgress = this.defaultMaxProgress();
            this.plannedBatchCount = 0;
            this.operationEnergyRequired = 0;
            RecipeDiagnostics diagnostics = this.diagnoseRecipeFailure(stacks, recipes);
            this.activeRecipeId = diagnostics.recipeId();
            this.setStatus(diagnostics.status());
            this.updateReadableDiagnostics(this.inputSummary, diagnostics.missingSummary(), this.outputSummary);
            return;
        }

        R active = recipe.get();
        this.activeRecipeId = active.m_6423_().toString();
        this.maxProgress = ((FrontierMachineRecipe)active).time();
        this.plannedBatchCount = this.calculatePlannedBatchCount(active);
        // Example: recipe energy 2000 with 4 planned batches shows 8000. A plan of 0 still shows
        // one batch's worth because of the inner max.
        this.operationEnergyRequired = Math.max(0, ((FrontierMachineRecipe)active).energy() * Math.max(1, this.plannedBatchCount));
        // A plan of 0 and missing output room both block here, while progress is kept. The
        // fluid-output check is tested first, so a full fluid hatch gives status 28 even when the
        // item output is also full.
        if (this.plannedBatchCount <= 0 || !this.canOutput(((FrontierMachineRecipe)active).result()) || !this.canFluidOutput(active)) {
            if (!this.canFluidOutput(active)) {
                this.setStatus(28);
                this.updateReadableDiagnostics(this.inputSummary, "Fluid output hatch full", this.outputSummary);
            } else {
                this.setStatus(4);
                this.updateReadableDiagnostics(this.inputSummary, "Output bus full", this.outputSummary);
            }
            return;
        }

        // FE per tick is the rounded-up share of the batch energy over the recipe time, at least
        // 1, times parallel. Example: energy 2000, 4 batches and time 400 give 8000 / 400 = 20,
        // times parallel 2 is 40. Progress also grows by 2 per tick, so the operation takes 200
        // ticks and 8000 FE in total.
        int fePerTick = Math.max(1, (int)Math.ceil((double)(((FrontierMachineRecipe)active).energy() * this.plannedBatchCount) / ((FrontierMachineRecipe)active).time())) * this.parallel;
        // A full tick's FE must be stored before anything is drawn. There is no partial progress
        // on low power.
        if (this.totalEnergyStored() < fePerTick) {
            this.setStatus(3);
            this.updateReadableDiagnostics(this.inputSummary, "Not enough FE", this.outputSummary);
            return;
        }

        this.extractEnergy(fePerTick);
        this.progress += this.parallel;
        this.setStatus(1);

        // Crafting re-reads the bus contents on every pass because each craft has already consumed
        // items. The loop stops early when inputs or output room run out. Progress returns to 0
        // even when no craft completed, and lastCompletedBatchCount records how many did.
        if (this.progress >= this.maxProgress) {
            int crafts = 0;
            int targetCrafts = Math.max(1, this.plannedBatchCount);
            // The && chain short-circuits, so the consume calls run only after the matching and
            // output checks pass for this pass.
            while (crafts < targetCrafts && this.matchesRecipe(active, this.inputStacks()) && this.canOutput(((FrontierMachineRecipe)active).result()) && this.canFluidOutput(active) && this.consumeInputs(active) && this.consumeFluidInputs(active)) {
                this.insertOutput(((FrontierMachineRecipe)active).result());
                this.insertFluidOutputs(active);
                ++crafts;
            }
            this.lastCompletedBatchCount = crafts;
            this.progress = 0;
        }

        // A running tick always marks the block changed and syncs, because progress moved.
        this.setChangedAndSync();
    }

    /**
     * Checks the requirements in a fixed order, and the first one that fails sets both the summary
     * and the status. A structure missing several parts therefore reports only the earliest
     * problem in this list.
     */
    public void validateStructure() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        this.scan = MultiblockScanner.scan(this.f_58857_, this.f_58858_, this.m_58900_().m_61143_(FrontierMachineBlock.FACING), this.definition());
        if (this.scan.hasInvalidPosition()) {
            this.setStructureProblemSummary(this.invalidStructureSummary());
            this.setFormed(false, 5);
        } else if (this.scan.casingCount() < this.definition().minimumCasings()) {
            // Example: a minimum of 20 casings with 17 found gives "Need 3 more structure casings:
            // ... (17 / 20)". The plural "s" is dropped when exactly 1 is missing.
            int missing = this.definition().minimumCasings() - this.scan.casingCount();
            this.setStructureProblemSummary("Need " + missing + " more structure casing" + (missing == 1 ? "" : "s") + ": " + this.requiredBlockNames(this.definition().casingBlocks()) + " (" + this.scan.casingCount() + " / " + this.definition().minimumCasings() + ")");
            this.setFormed(false, 5);
        } else if (this.scan.precisionCasingCount() < this.definition().minimumPrecisionCasings()) {
            int missing = this.definition().minimumPrecisionCasings() - this.scan.precisionCasingCount();
            this.setStructureProblemSummary("Need " + missing + " " + this.requiredBlockNames(this.definition().precisionCasingBlocks()) + " (" + this.scan.precisionCasingCount() + " / " + this.definition().minimumPrecisionCasings() + " special casing)");
            this.setFormed(false, 16);
        } else if (this.scan.energyHatches().isEmpty()) {
            this.setStructureProblemSummary("Missing Energy Input Hatch");
            this.setFormed(false, 6);
        } else if (this.scan.inputBuses().isEmpty()) {
            this.setStructureProblemSummary("Missing Item Input Bus");
            this.setFormed(false, 7);
        } else if (this.scan.outputBuses().isEmpty()) {
            this.setStructureProblemSummary("Missing Item Output Bus");
            this.setFormed(false, 8);
        } else if (this.requiresFluidInputHatch() && this.scan.fluidInputHatches().isEmpty()) {
            this.setStructureProblemSummary("Missing Fluid Input Hatch");
            this.setFormed(false, 25);
        } else if (this.requiresFluidOutputHatch() && this.scan.fluidOutputHatches().isEmpty()) {
            this.setStructureProblemSummary("Missing Fluid Output Hatch");
            this.setFormed(false, 26);
        } else if (!this.scan.hasMaintenance()) {
            this.setStructureProblemSummary("Missing Maintenance Hatch");
            this.setFormed(false, 9);
        } else if (!this.scan.hasMuffler()) {
            this.setStructureProblemSummary("Missing Muffler Hatch");
            this.setFormed(false, 10);
        } else {
            // Status 11 marks a completed structure. diagnoseRecipeFailure also uses status 11
            // when nothing is missing.
            this.setStructureProblemSummary("Structure complete");
            this.setFormed(true, 11);
        }
    }

    /**
     * Uses the same countdown and reset values as tickMultiblock, sharing the validationCooldown
     * field, so subclasses with their own tick can reuse the rescan timing.
     */
    protected boolean shouldRefreshValidation() {
        if (this.validationCooldown-- <= 0) {
            this.validationCooldown = this.formed ? 80 : 20;
            return true;
        }
        return false;
    }

    protected PortScanResult scan() {
        return this.scan;
    }

    /**
     * Replaces the scan result and syncs, but does not re-check the requirements or change
     * `formed`.
     */
    protected void setScan(PortScanResult scan) {
        this.scan = scan;
        this.setChangedAndSync();
    }

    /**
     * Null or blank text becomes "none". It only marks the block changed and syncs when the text
     * actually differs.
     */
    private void setStructureProblemSummary(String summary) {
        String next = summary == null || summary.isBlank() ? NO_RECIPE_ID : summary;
        if (!next.equals(this.structureProblemSummary)) {
            this.structureProblemSummary = next;
            this.setChangedAndSync();
        }
    }

    protected void setTurbineSummary(String summary) {
        String next = summary == null || summary.isBlank() ? NO_RECIPE_ID : summary;
        if (!next.equals(this.turbineSummary)) {
            this.turbineSummary = next;
            this.setChangedAndSync();
        }
    }

    /**
     * Builds a readable list of acceptable blocks from their registry paths, joined with " / ".
     * Suppliers that are null or yield null are skipped, and "Required Casing" is returned when
     * nothing resolves.
     */
    private String requiredBlockNames(List<Supplier<? extends Block>> suppliers) {
        if (suppliers == null || suppliers.isEmpty()) {
            return "Required Casing";
        }
        List<String> names = new ArrayList<String>();
        for (Supplier<? extends Block> supplier : suppliers) {
            if (supplier == null || supplier.get() == null) continue;
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey((Block)supplier.get());
            names.add(AbstractFrontierMultiblockControllerBlockEntity.prettyBlockName(id == null ? "unknown" : id.m_135815_()));
        }
        if (names.isEmpty()) {
            return "Required Casing";
        }
        return String.join(" / ", names);
    }

    /**
     * Turns dashes into underscores, splits on underscores, capitalises the first letter of each
     * non-blank part and joins the parts with spaces. Example: "reinforced-glass_pane" becomes
     * "Reinforced Glass Pane", and "a__b" becomes "A B".
     */
    private static String prettyBlockName(String path) {
        if (path == null || path.isBlank()) {
            return "Unknown";
        }
        String[] parts = path.replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) continue;
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() <= 1) continue;
            builder.append(part.substring(1));
        }
        return builder.isEmpty() ? "Unknown" : builder.toString();
    }

    /**
     * Describes only the first invalid block and appends the count of the others. Example: three
     * invalid blocks give the first block's message plus " (+2 more)".
     */
    private String invalidStructureSummary() {
        List<PortScanResult.InvalidBlock> invalids = this.scan.invalidBlocks();
        if (invalids.isEmpty()) {
            return NO_RECIPE_ID;
        }
        PortScanResult.InvalidBlock first = invalids.get(0);
        String found = first.blockId() == null ? "unknown" : first.blockId().toString();
        String expected = this.expectedRequirementName(first.x(), first.y(), first.z());
        // A found id of "minecraft:air" means the position is empty, so the text says what is
        // missing instead of what to replace.
        String action = "minecraft:air".equals(found) ? "Missing " + expected : "Replace " + AbstractFrontierMultiblockControllerBlockEntity.prettyBlockName(found.contains(":") ? found.substring(found.indexOf(58) + 1) : found) + " with " + expected;
        String extra = invalids.size() > 1 ? " (+" + (invalids.size() - 1) + " more)" : "";
        return action + " at x=" + first.x() + " y=" + first.y() + " z=" + first.z() + extra;
    }

    /**
     * Maps a layout token to the name shown to players. Tokens "R", "P" and "H" need precision
     * casings, and any other token, including the "C" fallback, needs a general casing.
     */
    private String expectedRequirementName(int x, int y, int z) {
        return switch (this.expectedLayoutToken(x, y, z)) {
            case "K" -> this.title().getString();
            case "I" -> "Item Input Bus";
            case "O" -> "Item Output Bus";
            case "E" -> "Energy Input Hatch";
            case "EO" -> "Energy Output Hatch";
            case "FI" -> "Fluid Input Hatch";
            case "FO" -> "Fluid Output Hatch";
            case "M" -> "Maintenance Hatch";
            case "F" -> "Muffler Hatch";
            case "R", "P", "H" -> this.requiredBlockNames(this.definition().precisionCasingBlocks());
            default -> this.requiredBlockNames(this.definition().casingBlocks());
        };
    }

    // Looks up the layout token at a structure-relative position; lines ending in ':' start a new layer.
    private String expectedLayoutToken(int x, int y, int z) {
        int currentLayer = -1;
        int currentRow = 0;
        // Rows are listed from the top, so with yRadius 2 the position y=2 is row 0 and y=-2 is
        // row 4. Columns start at the left edge, so with xRadius 3 the position x=-3 is column 0.
        int targetRow = this.definition().yRadius() - y;
        int targetColumn = x + this.definition().xRadius();
        for (String rawLine : this.layoutLines()) {
            if (rawLine == null || rawLine.isBlank()) continue;
            String line = rawLine.trim();
            // Lines containing '=' are skipped and never counted as rows.
            if (line.contains("=")) continue;
            if (line.endsWith(":")) {
                ++currentLayer;
                currentRow = 0;
                continue;
            }
            String[] tokens = line.split("\\s+");
            // Rows whose token count differs from the structure width are ignored and do not
            // advance currentRow.
            if (tokens.length != this.definition().width()) continue;
            if (currentLayer == z && currentRow == targetRow && targetColumn >= 0 && targetColumn < tokens.length) {
                return tokens[targetColumn];
            }
            ++currentRow;
        }
        // Positions not found in the layout are treated as general casing.
        return "C";
    }

    protected String noRecipeId() {
        return NO_RECIPE_ID;
    }

    protected int progress() {
        return this.progress;
    }

    /**
     * Like the other protected setters here, this one only clamps and assigns; none of them calls
     * setChangedAndSync, so callers must sync themselves.
     */
    protected void setProgress(int progress) {
        this.progress = Math.max(0, progress);
    }

    protected void setMaxProgress(int maxProgress) {
        this.maxProgress = Math.max(1, maxProgress);
    }

    protected void setParallel(int parallel) {
        this.parallel = Math.max(1, parallel);
    }

    protected void setRecipeCount(int recipeCount) {
        this.recipeCount = Math.max(0, recipeCount);
    }

    protected void setInputStackCount(int inputStackCount) {
        this.inputStackCount = Math.max(0, inputStackCount);
    }

    protected void setPlannedBatchCount(int plannedBatchCount) {
        this.plannedBatchCount = Math.max(0, plannedBatchCount);
    }

    protected void setLastCompletedBatchCount(int lastCompletedBatchCount) {
        this.lastCompletedBatchCount = Math.max(0, lastCompletedBatchCount);
    }

    protected void setOperationEnergyRequired(int operationEnergyRequired) {
        this.operationEnergyRequired = Math.max(0, operationEnergyRequired);
    }

    /**
     * Null or blank ids become "none", so comparisons against the sentinel stay valid.
     */
    protected void setActiveRecipeId(String activeRecipeId) {
        this.activeRecipeId = activeRecipeId == null || activeRecipeId.isBlank() ? NO_RECIPE_ID : activeRecipeId;
    }

    protected void setFilteredInputSummary(String filteredInputSummary) {
        this.filteredInputSummary = filteredInputSummary == null || filteredInputSummary.isBlank() ? NO_RECIPE_ID : filteredInputSummary;
    }

    protected void setFluidSummary(String fluidSummary) {
        this.fluidSummary = fluidSummary == null || fluidSummary.isBlank() ? NO_RECIPE_ID : fluidSummary;
    }

    protected void setLockedRecipeId(String lockedRecipeId) {
        this.lockedRecipeId = lockedRecipeId == null || lockedRecipeId.isBlank() ? NO_RECIPE_ID : lockedRecipeId;
    }

    /**
     * Without a level there are no recipes. Otherwise it returns every loaded recipe of the
     * subclass's type from the level's recipe manager.
     */
    protected List<R> recipes() {
        if (this.f_58857_ == null) {
            return List.of();
        }
        return this.f_58857_.m_7465_().m_44013_(this.recipeType());
    }

    /**
     * A lock with a captured id considers only that recipe, and only if it currently matches.
     * Otherwise the candidates are narrowed by the bus filters, and the match with the
     * lexicographically smallest id wins, so the choice does not depend on list order.
     */
    protected Optional<R> findRecipe(List<ItemStack> stacks, List<R> recipes) {
        if (this.recipeLocked && !NO_RECIPE_ID.equals(this.lockedRecipeId)) {
            return recipes.stream()
                    .filter(recipe -> recipe.m_6423_().toString().equals(this.lockedRecipeId))
                    .filter(recipe -> this.matchesRecipe(recipe, stacks))
                    .findFirst();
        }
        List<R> candidates = this.hasInputBusFilters() ? this.recipesMatchingInputBusFilters(recipes) : recipes;
        Optional<R> match = candidates.stream()
                .filter(recipe -> this.matchesRecipe(recipe, stacks))
                .min(Comparator.comparing(recipe -> recipe.m_6423_().toString()));
        // A lock switched on before any recipe matched captures this first match as its target,
        // and syncs.
        if (this.recipeLocked && NO_RECIPE_ID.equals(this.lockedRecipeId) && match.isPresent()) {
            this.lockedRecipeId = match.get().m_6423_().toString();
            this.setChangedAndSync();
        }
        return match;
    }

    /**
     * Rebuilds the filter list through the level on each call; there is no cache.
     */
    private boolean hasInputBusFilters() {
        return !this.inputBusFilters().isEmpty();
    }

    /**
     * Collects copies of the filter stacks from the input buses that have a filter, in scan order.
     */
    private List<ItemStack> inputBusFilters() {
        List<ItemStack> filters = new ArrayList<ItemStack>();
        if (this.f_58857_ == null) {
            return filters;
        }
        for (BlockPos pos : this.scan.inputBuses()) {
            if (!(this.f_58857_.m_7702_(pos) instanceof ItemBusBlockEntity bus) || !bus.hasFilter()) continue;
            filters.add(bus.filterStack().m_41777_());
        }
        return filters;
    }

    /**
     * Input-bus filters select recipes by their result, not by their inputs. A recipe stays a
     * candidate when ItemStack.m_150942_ accepts its result against any filter stack.
     */
    private List<R> recipesMatchingInputBusFilters(List<R> recipes) {
        if (!this.hasInputBusFilters()) {
            return recipes;
        }
        return recipes.stream().filter(this::recipeMatchesAnyInputBusFilter).collect(Collectors.toList());
    }

    private boolean recipeMatchesAnyInputBusFilter(R recipe) {
        // Recipes with an empty item result can never pass a filter, so fluid-only recipes drop
        // out whenever any filter is set.
        ItemStack result = ((FrontierMachineRecipe)recipe).result();
        if (result.m_41619_()) {
            return false;
        }
        for (ItemStack filter : this.inputBusFilters()) {
            if (!ItemStack.m_150942_(result, filter)) continue;
            return true;
        }
        return false;
    }

    /**
     * Without a stack or a filter, anything is accepted. Otherwise the stack is accepted only if
     * some ingredient of a recipe whose result fits the filter can use it. When no recipe produces
     * the filter target, everything is refused.
     */
    public boolean acceptsInputItemForFilter(ItemStack stack, ItemStack filter) {
        if (stack == null || stack.m_41619_() || filter == null || filter.m_41619_()) {
            return true;
        }
        List<R> filteredRecipes = this.recipes().stream()
                .filter(recipe -> !((FrontierMachineRecipe)recipe).result().m_41619_())
                .filter(recipe -> ItemStack.m_150942_(((FrontierMachineRecipe)recipe).result(), filter))
                .collect(Collectors.toList());
        if (filteredRecipes.isEmpty()) {
            return false;
        }
        return this.isUsedByAnyRecipe(stack, filteredRecipes);
    }

    private String summarizeInputBusFilters() {
        List<ItemStack> filters = this.inputBusFilters();
        if (filters.isEmpty()) {
            return NO_RECIPE_ID;
        }
        return this.summarizeStacks(filters);
    }

    /**
     * Needs both the item inputs and enough fluid for one craft. Fluid room is checked separately,
     * by canFluidOutput.
     */
    protected boolean matchesRecipe(R recipe, List<ItemStack> stacks) {
        return this.matchesItemInputs(recipe, stacks) && this.hasFluidInputsFor(recipe, 1);
    }

    /**
     * Recipes without item ingredients always match. Without separation, items are pooled across
     * buses; with separation, a single bus must hold the whole recipe. Example: a recipe needs A
     * and B, bus 1 holds A and bus 2 holds B; this matches when pooled and fails when separated.
     */
    private boolean matchesItemInputs(R recipe, List<ItemStack> stacks) {
        if (((FrontierMachineRecipe)recipe).ingredients().isEmpty()) {
            return true;
        }
        if (!this.inputSeparation) {
            return this.canConsumeRecipeFromStacks(recipe, stacks);
        }
        for (List<ItemStack> busStacks : this.inputStacksByBus()) {
            if (!this.canConsumeRecipeFromStacks(recipe, busStacks)) continue;
            return true;
        }
        return false;
    }

    /**
     * Ordered by the scan's bus order, then by slot. That order decides which stack each simulated
     * ingredient draws from first.
     */
    protected List<ItemStack> inputStacks() {
        List<ItemStack> stacks = new ArrayList<ItemStack>();
        for (BlockPos pos : this.scan.inputBuses()) {
            stacks.addAll(this.inputStacksForBus(pos));
        }
        return stacks;
    }

    /**
     * Buses with no items are left out, so separation never tests an empty bus.
     */
    private List<List<ItemStack>> inputStacksByBus() {
        List<List<ItemStack>> buses = new ArrayList<List<ItemStack>>();
        for (BlockPos pos : this.scan.inputBuses()) {
            List<ItemStack> stacks = this.inputStacksForBus(pos);
            if (stacks.isEmpty()) continue;
            buses.add(stacks);
        }
        return buses;
    }

    private List<ItemStack> inputStacksForBus(BlockPos pos) {
        List<ItemStack> stacks = new ArrayList<ItemStack>();
        if (this.f_58857_ != null && this.f_58857_.m_7702_(pos) instanceof ItemBusBlockEntity bus) {
            for (int i = 0; i < bus.items().getSlots(); ++i) {
                ItemStack stack = bus.items().getStackInSlot(i);
                if (stack.m_41619_()) continue;
                stacks.add(stack);
            }
        }
        return stacks;
    }

    /**
     * Used only to build the output summary text.
     */
    private List<ItemStack> outputStacks() {
        List<ItemStack> stacks = new ArrayList<ItemStack>();
        for (BlockPos pos : this.scan.outputBuses()) {
            if (!(this.f_58857_ != null && this.f_58857_.m_7702_(pos) instanceof ItemBusBlockEntity bus)) continue;
            for (int i = 0; i < bus.items().getSlots(); ++i) {
                ItemStack stack = bus.items().getStackInSlot(i);
                if (stack.m_41619_()) continue;
                stacks.add(stack);
            }
        }
        return stacks;
    }

    /**
     * Runs on every tick, including when a recipe can run; tickMultiblock's later gates then
     * overwrite the missing-summary text with their own reason. recipeCount and inputStackCount
     * are assigned without a sync, since menu slots 13 and 14 carry them.
     */
    protected void updateRecipeDiagnostics(List<ItemStack> stacks, List<R> recipes) {
        RecipeDiagnostics diagnostics = this.diagnoseRecipeFailure(stacks, recipes);
        String nextFilteredInputSummary = this.summarizeStacks(this.invalidInputStacks(stacks, recipes));
        String nextFluidSummary = this.fluidIoSummary();
        this.recipeCount = recipes.size();
        this.inputStackCount = stacks.size();
        // The diagnosis id may be the nearest recipe that cannot run yet. tickMultiblock replaces
        // it once a recipe actually matches.
        if (diagnostics.recipeId() != null && !diagnostics.recipeId().isBlank()) {
            this.activeRecipeId = diagnostics.recipeId();
        }
        if (!this.filteredInputSummary.equals(nextFilteredInputSummary)) {
            this.filteredInputSummary = nextFilteredInputSummary;
            this.setChangedAndSync();
        }
        if (!this.fluidSummary.equals(nextFluidSummary)) {
            this.fluidSummary = nextFluidSummary;
            this.setChangedAndSync();
        }
        this.updateReadableDiagnostics(this.summarizeStacks(stacks), diagnostics.missingSummary(), this.summarizeStacks(this.outputStacks()));
    }

    /**
     * Tries the explanations in a fixed order: no recipes loaded, then the locked recipe's
     * problems, then separation, then missing fluid, and finally the recipe that lacks the fewest
     * ingredients. When that nearest recipe lacks nothing, the result is status 11 with "All
     * ingredients present", which is also what a runnable state produces.
     */
    private RecipeDiagnostics diagnoseRecipeFailure(List<ItemStack> stacks, List<R> recipes) {
        if (recipes.isEmpty()) {
            return new RecipeDiagnostics(this.noRecipesStatus(), this.noRecipesMessage(), NO_RECIPE_ID);
        }
        if (this.recipeLocked && !NO_RECIPE_ID.equals(this.lockedRecipeId)) {
            Optional<R> locked = recipes.stream()
                    .filter(recipe -> recipe.m_6423_().toString().equals(this.lockedRecipeId))
                    .findFirst();
            if (locked.isEmpty()) {
                return new RecipeDiagnostics(22, "Locked recipe is not loaded: " + this.lockedRecipeId, this.lockedRecipeId);
            }
            R recipe = locked.get();
            // The separation message appears only when the pooled inputs would be enough but no
            // single bus holds the full recipe.
            if (this.canConsumeRecipeFromStacks(recipe, stacks) && this.inputSeparation && !this.matchesItemInputs(recipe, stacks)) {
                return new RecipeDiagnostics(24, "Input separation: put one full recipe in a single input bus", this.lockedRecipeId);
            }
            List<Ingredient> missing = this.missingIngredients(recipe, stacks);
            List<FluidIngredient> missingFluids = this.missingFluids(recipe);
            if (missing.isEmpty()) {
                if (!missingFluids.isEmpty()) {
                    return new RecipeDiagnostics(27, "Missing fluid: " + this.summarizeFluidIngredients(missingFluids), this.lockedRecipeId);
                }
                // Items and fluids are all present, yet the lock cannot run, so a generic
                // port-or-filter message is returned.
                return new RecipeDiagnostics(22, "Locked recipe cannot run with current ports or filters", this.lockedRecipeId);
            }
            return new RecipeDiagnostics(22, "Locked recipe missing: " + this.summarizeIngredients(missing), this.lockedRecipeId);
        }
        List<R> candidateRecipes = this.hasInputBusFilters() ? this.recipesMatchingInputBusFilters(recipes) : recipes;
        // Filters that match no recipe result leave nothing to diagnose, giving status 2 with the
        // filter items listed.
        if (candidateRecipes.isEmpty()) {
            return new RecipeDiagnostics(2, "No loaded recipe outputs filter target: " + this.summarizeInputBusFilters(), NO_RECIPE_ID);
        }
        // The second filter is true only while separation is on, so this search finds nothing when
        // separation is off.
        Optional<R> separated = candidateRecipes.stream()
                .filter(recipe -> this.canConsumeRecipeFromStacks(recipe, stacks))
                .filter(recipe -> this.inputSeparation && !this.matchesItemInputs(recipe, stacks))
                .min(Comparator.comparing(recipe -> recipe.m_6423_().toString()));
        if (separated.isPresent()) {
            return new RecipeDiagnostics(24, "Input separation: put one full recipe in a single input bus", separated.get().m_6423_().toString());
        }
        Optional<R> fluidBlocked = candidateRecipes.stream()
                .filter(recipe -> this.matchesItemInputs(recipe, stacks))
                .filter(recipe -> !this.missingFluids(recipe).isEmpty())
                .min(Comparator.comparing(recipe -> recipe.m_6423_().toString()));
        if (fluidBlocked.isPresent()) {
            R recipe = fluidBlocked.get();
            return new RecipeDiagnostics(27, "Missing fluid: " + this.summarizeFluidIngredients(this.missingFluids(recipe)), recipe.m_6423_().toString());
        }
        // Ranks candidates by how many ingredients are missing, breaking ties by id. Example:
        // recipe "a" missing 2 and recipe "b" missing 1 picks "b". The orElse branch is a fallback
        // for an empty stream, which the earlier empty check already rules out.
        MissingPlan<R> nearest = candidateRecipes.stream()
                .map(recipe -> new MissingPlan<R>(recipe, this.missingIngredients(recipe, stacks)))
                .min(Comparator.comparingInt((MissingPlan<R> plan) -> plan.missing().size())
                        .thenComparing(plan -> plan.recipe().m_6423_().toString()))
                .orElse(new MissingPlan<R>(candidateRecipes.get(0), List.of()));
        if (nearest.missing().isEmpty()) {
            return new RecipeDiagnostics(11, "All ingredients present", nearest.recipe().m_6423_().toString());
        }
        int status = this.missingStatus(nearest.missing());
        String prefix = this.hasInputBusFilters() ? "Filtered target missing: " : "Missing: ";
        return new RecipeDiagnostics(status, prefix + this.summarizeIngredients(nearest.missing()), nearest.recipe().m_6423_().toString());
    }

    /**
     * Simulates on copies, and each ingredient takes one item. Two ingredients that accept the
     * same item therefore need two items: with one such item present, the second ingredient is
     * reported missing.
     */
    private List<Ingredient> missingIngredients(R recipe, List<ItemStack> stacks) {
        List<ItemStack> copies = this.copyStacks(stacks);
        List<Ingredient> missing = new ArrayList<Ingredient>();
        for (Ingredient ingredient : ((FrontierMachineRecipe)recipe).ingredients()) {
            if (this.consumeIngredientFromCopies(ingredient, copies)) continue;
            missing.add(ingredient);
        }
        return missing;
    }

    private boolean hasFilteredInputItems(List<ItemStack> stacks, List<R> recipes) {
        return !this.invalidInputStacks(stacks, recipes).isEmpty();
    }

    /**
     * Flags every input stack that no ingredient of any candidate recipe accepts. Empty inputs, or
     * no candidates at all, flag nothing.
     */
    private List<ItemStack> invalidInputStacks(List<ItemStack> stacks, List<R> recipes) {
        List<R> candidateRecipes = this.hasInputBusFilters() ? this.recipesMatchingInputBusFilters(recipes) : recipes;
        if (stacks.isEmpty() || candidateRecipes.isEmpty()) {
            return List.of();
        }
        List<ItemStack> invalid = new ArrayList<ItemStack>();
        for (ItemStack stack : stacks) {
            if (this.isUsedByAnyRecipe(stack, candidateRecipes)) continue;
            invalid.add(stack);
        }
        return invalid;
    }

    /**
     * True as soon as any ingredient of any listed recipe accepts the stack; only the item test
     * matters here, not amounts.
     */
    protected boolean isUsedByAnyRecipe(ItemStack stack, List<R> recipes) {
        for (R recipe : recipes) {
            for (Ingredient ingredient : ((FrontierMachineRecipe)recipe).ingredients()) {
                if (!ingredient.test(stack)) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by registry id against each ingredient's listed stacks. A null id never matches.
     */
    protected boolean containsItem(List<Ingredient> ingredients, @Nullable ResourceLocation itemId) {
        if (itemId == null) {
            return false;
        }
        for (Ingredient ingredient : ingredients) {
            for (ItemStack stack : ingredient.m_43908_()) {
                if (!itemId.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()))) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Lists at most six entries as count and name, then "+N more"; eight stacks give six entries
     * and "+2 more".
     */
    private String summarizeStacks(List<ItemStack> stacks) {
        if (stacks.isEmpty()) {
            return NO_RECIPE_ID;
        }
        ArrayList<String> parts = new ArrayList<String>();
        for (int i = 0; i < stacks.size() && i < 6; ++i) {
            ItemStack stack = stacks.get(i);
            parts.add(stack.m_41613_() + "x " + stack.m_41786_().getString());
        }
        if (stacks.size() > 6) {
            parts.add("+" + (stacks.size() - 6) + " more");
        }
        return String.join(", ", parts);
    }

    private String summarizeIngredients(List<Ingredient> ingredients) {
        ArrayList<String> parts = new ArrayList<String>();
        for (Ingredient ingredient : ingredients) {
            parts.add(this.ingredientName(ingredient));
        }
        return parts.isEmpty() ? NO_RECIPE_ID : String.join(", ", parts);
    }

    /**
     * Joins each fluid ingredient's display name. An empty list gives "none".
     */
    protected String summarizeFluidIngredients(List<FluidIngredient> ingredients) {
        if (ingredients.isEmpty()) {
            return NO_RECIPE_ID;
        }
        return ingredients.stream().map(FluidIngredient::displayName).collect(Collectors.joining(", "));
    }

    /**
     * Lists at most four fluids as amount in mB plus the registry id, then "+N more". An
     * unregistered fluid shows as "unknown".
     */
    protected String summarizeFluidStacks(List<FluidStack> stacks) {
        if (stacks.isEmpty()) {
            return NO_RECIPE_ID;
        }
        ArrayList<String> parts = new ArrayList<String>();
        for (int i = 0; i < stacks.size() && i < 4; ++i) {
            FluidStack stack = stacks.get(i);
            ResourceLocation id = ForgeRegistries.FLUIDS.getKey(stack.getFluid());
            parts.add(stack.getAmount() + " mB " + (id == null ? "unknown" : id));
        }
        if (stacks.size() > 4) {
            parts.add("+" + (stacks.size() - 4) + " more");
        }
        return String.join(", ", parts);
    }

    protected String fluidIoSummary() {
        return "in=" + this.summarizeFluidStacks(this.inputFluidStacks()) + " | out=" + this.summarizeFluidStacks(this.outputFluidStacks());
    }

    /**
     * Shows only the first stack an ingredient lists, so an ingredient that accepts many items is
     * named after one of them.
     */
    private String ingredientName(Ingredient ingredient) {
        ItemStack[] stacks = ingredient.m_43908_();
        if (stacks.length == 0) {
            return "Unknown ingredient";
        }
        return stacks[0].m_41786_().getString();
    }

    /**
     * Replaces all three texts together and syncs only when at least one of them differs, which
     * avoids a sync on every idle tick.
     */
    protected void updateReadableDiagnostics(String nextInputSummary, String nextMissingSummary, String nextOutputSummary) {
        if (!this.inputSummary.equals(nextInputSummary) || !this.missingSummary.equals(nextMissingSummary) || !this.outputSummary.equals(nextOutputSummary)) {
            this.inputSummary = nextInputSummary;
            this.missingSummary = nextMissingSummary;
            this.outputSummary = nextOutputSummary;
            this.setChangedAndSync();
        }
    }

    /**
     * Takes the smallest of four limits, each capped at maxCrafts: item inputs, item output room,
     * fluid inputs and fluid output room. Void mode skips the item-room limit. Example: maxCrafts
     * 8, inputs for 5, item room for 3 and no fluids gives 3.
     */
    private int calculatePlannedBatchCount(R recipe) {
        int maxCrafts = this.maxCraftsPerOperation();
        int byInput = this.possibleCraftsByInput(recipe, maxCrafts);
        int byOutput = this.outputMode == OUTPUT_MODE_VOID_ITEMS ? maxCrafts : this.possibleCraftsByOutput(((FrontierMachineRecipe)recipe).result(), maxCrafts);
        int byFluidInput = this.possibleCraftsByFluidInput(recipe, maxCrafts);
        int byFluidOutput = this.possibleCraftsByFluidOutput(recipe, maxCrafts);
        return Math.max(0, Math.min(Math.min(byInput, byOutput), Math.min(byFluidInput, byFluidOutput)));
    }

    private int maxCraftsPerOperation() {
        int baseline = Math.max(1, this.parallel);
        // The outer max keeps at least the baseline when the multiplier is below 1.
        return this.batchMode ? Math.max(baseline, baseline * this.batchMultiplier()) : baseline;
    }

    /**
     * With separation, the per-bus counts are added up, and each bus is asked only for what the
     * earlier buses left. Example: limit 8 with bus 1 good for 5 means bus 2 is asked for 3.
     */
    private int possibleCraftsByInput(R recipe, int limit) {
        if (((FrontierMachineRecipe)recipe).ingredients().isEmpty()) {
            return limit;
        }
        if (this.inputSeparation) {
            int possible = 0;
            for (List<ItemStack> busStacks : this.inputStacksByBus()) {
                possible += this.possibleCraftsFromStacks(recipe, busStacks, limit - possible);
                if (possible < limit) continue;
                return limit;
            }
            return possible;
        }
        return this.possibleCraftsFromStacks(recipe, this.inputStacks(), limit);
    }

    /**
     * Removes full recipes from the copies until one no longer fits or the limit is reached, and
     * returns how many fitted.
     */
    private int possibleCraftsFromStacks(R recipe, List<ItemStack> stacks, int limit) {
        List<ItemStack> copies = this.copyStacks(stacks);
        int crafts = 0;
        while (crafts < limit && this.consumeRecipeFromCopies(recipe, copies)) {
            ++crafts;
        }
        return crafts;
    }

    private boolean canConsumeRecipeFromStacks(R recipe, List<ItemStack> stacks) {
        return this.consumeRecipeFromCopies(recipe, this.copyStacks(stacks));
    }

    /**
     * Stops at the first ingredient that cannot be taken. Copies already changed by earlier
     * ingredients stay changed, which only matters to callers that keep the copies.
     */
    private boolean consumeRecipeFromCopies(R recipe, List<ItemStack> copies) {
        for (Ingredient ingredient : ((FrontierMachineRecipe)recipe).ingredients()) {
            if (this.consumeIngredientFromCopies(ingredient, copies)) continue;
            return false;
        }
        return true;
    }

    /**
     * Takes one item from the first non-empty copy that the ingredient accepts. This is greedy, so
     * an item that several ingredients accept goes to whichever ingredient is checked first.
     */
    private boolean consumeIngredientFromCopies(Ingredient ingredient, List<ItemStack> copies) {
        for (ItemStack stack : copies) {
            if (stack.m_41619_() || !ingredient.test(stack)) continue;
            stack.m_41774_(1);
            return true;
        }
        return false;
    }

    /**
     * Skips empty stacks and copies the rest, so simulations never change the real bus contents.
     */
    private List<ItemStack> copyStacks(List<ItemStack> stacks) {
        ArrayList<ItemStack> copies = new ArrayList<ItemStack>();
        for (ItemStack stack : stacks) {
            if (stack.m_41619_()) continue;
            copies.add(stack.m_41777_());
        }
        return copies;
    }

    /**
     * inputFluidStacks already returns copies, so draining them here leaves the tanks untouched.
     * Example: a 250 mB ingredient with 1000 mB stored allows 4 crafts.
     */
    protected int possibleCraftsByFluidInput(R recipe, int limit) {
        List<FluidIngredient> ingredients = this.fluidIngredients(recipe);
        if (ingredients.isEmpty()) {
            return limit;
        }
        List<FluidStack> copies = this.inputFluidStacks();
        int crafts = 0;
        while (crafts < limit && this.consumeFluidIngredientsFromCopies(ingredients, copies)) {
            ++crafts;
        }
        return crafts;
    }

    /**
     * True when the stored fluids cover `batches` full crafts. matchesRecipe passes 1.
     */
    protected boolean hasFluidInputsFor(R recipe, int batches) {
        return this.possibleCraftsByFluidInput(recipe, batches) >= batches;
    }

    /**
     * All ingredients drain the same copies, so two ingredients of the same fluid compete for it.
     * Each entry carries the shortfall: needing 1000 mB with 600 mB present gives 400 mB missing.
     */
    protected List<FluidIngredient> missingFluids(R recipe) {
        List<FluidStack> copies = this.inputFluidStacks();
        List<FluidIngredient> missing = new ArrayList<FluidIngredient>();
        for (FluidIngredient ingredient : this.fluidIngredients(recipe)) {
            int remaining = this.remainingFluidIngredientFromCopies(ingredient, copies);
            if (remaining <= 0) continue;
            missing.add(new FluidIngredient(ingredient.fluid(), remaining));
        }
        return missing;
    }

    /**
     * Drains the real tanks, ingredient by ingredient, and stops at the first one that cannot be
     * fully drained.
     */
    protected boolean consumeFluidInputs(R recipe) {
        for (FluidIngredient ingredient : this.fluidIngredients(recipe)) {
            if (this.drainFluidIngredient(ingredient)) continue;
            return false;
        }
        return true;
    }

    /**
     * Requests only the remaining amount from each fluid input hatch in scan order, and succeeds
     * as soon as the total drained covers the ingredient.
     */
    private boolean drainFluidIngredient(FluidIngredient ingredient) {
        int remaining = ingredient.amount();
        for (BlockPos pos : this.scan.fluidInputHatches()) {
            if (!(this.f_58857_ != null && this.f_58857_.m_7702_(pos) instanceof FluidHatchBlockEntity hatch)) continue;
            FluidStack drained = hatch.tank().drain(new FluidStack(ingredient.fluid(), remaining), IFluidHandler.FluidAction.EXECUTE);
            remaining -= drained.getAmount();
            if (remaining <= 0) {
                return true;
            }
        }
        return false;
    }

    private boolean consumeFluidIngredientsFromCopies(List<FluidIngredient> ingredients, List<FluidStack> copies) {
        for (FluidIngredient ingredient : ingredients) {
            if (this.consumeFluidIngredientFromCopies(ingredient, copies)) continue;
            return false;
        }
        return true;
    }

    private boolean consumeFluidIngredientFromCopies(FluidIngredient ingredient, List<FluidStack> copies) {
        return this.remainingFluidIngredientFromCopies(ingredient, copies) <= 0;
    }

    /**
     * Draws from each matching, non-empty copy in turn. It returns 0 when the ingredient is
     * covered, otherwise the amount still lacking.
     */
    private int remainingFluidIngredientFromCopies(FluidIngredient ingredient, List<FluidStack> copies) {
        int remaining = ingredient.amount();
        for (FluidStack stack : copies) {
            if (stack.isEmpty() || !stack.getFluid().m_6212_(ingredient.fluid())) continue;
            int drained = Math.min(remaining, stack.getAmount());
            stack.setAmount(stack.getAmount() - drained);
            remaining -= drained;
            if (remaining > 0) continue;
            return 0;
        }
        return remaining;
    }

    private boolean canFluidOutput(R recipe) {
        return this.possibleCraftsByFluidOutput(recipe, 1) > 0;
    }

    /**
     * Each fluid result can fill empty hatches not already counted for an earlier result to full
     * capacity, or top up hatches that already hold the same fluid. The scan stops early once room
     * covers the limit. Example: a 1000 mB
     * result and an empty 16000 mB tank allow 16 crafts, and the smallest count over all results
     * is used.
     */
    protected int possibleCraftsByFluidOutput(R recipe, int limit) {
        List<FluidStack> results = this.fluidResults(recipe);
        if (results.isEmpty()) {
            return limit;
        }
        int possible = limit;
        Set<BlockPos> claimedEmpty = new HashSet<BlockPos>();
        for (FluidStack result : results) {
            // Results with no amount count as 1 mB, which keeps the division below from dividing
            // by zero.
            int amount = Math.max(1, result.getAmount());
            int room = 0;
            for (BlockPos pos : this.scan.fluidOutputHatches()) {
                if (this.f_58857_ == null || !(this.f_58857_.m_7702_(pos) instanceof FluidHatchBlockEntity hatch)) continue;
                FluidStack stored = hatch.tank().getFluid();
                if (stored.isEmpty() && claimedEmpty.add(pos)) {
                    room += hatch.tank().getCapacity();
                } else if (stored.getFluid().m_6212_(result.getFluid())) {
                    room += Math.max(0, hatch.tank().getCapacity() - stored.getAmount());
                }
                if (room / amount < possible) continue;
                break;
            }
            possible = Math.min(possible, room / amount);
        }
        return possible;
    }

    /**
     * Fills the fluid output hatches in scan order for each result. Any amount that fits nowhere
     * is dropped, which is why tickMultiblock checks canFluidOutput before each craft.
     */
    protected void insertFluidOutputs(R recipe) {
        for (FluidStack result : this.fluidResults(recipe)) {
            FluidStack remaining = result.copy();
            for (BlockPos pos : this.scan.fluidOutputHatches()) {
                if (!(this.f_58857_ != null && this.f_58857_.m_7702_(pos) instanceof FluidHatchBlockEntity hatch)) continue;
                int filled = hatch.tank().fill(remaining, IFluidHandler.FluidAction.EXECUTE);
                remaining.setAmount(remaining.getAmount() - filled);
                if (!remaining.isEmpty()) continue;
                break;
            }
        }
    }

    /**
     * Only FrontierFluidMachineRecipe recipes carry fluids; any other recipe is treated as
     * item-only, with no fluid inputs and no fluid results.
     */
    protected List<FluidIngredient> fluidIngredients(R recipe) {
        if (recipe instanceof FrontierFluidMachineRecipe fluidRecipe) {
            return fluidRecipe.fluidIngredients();
        }
        return List.of();
    }

    /**
     * Returns copies with empty results left out, so callers may change the amounts freely.
     */
    protected List<FluidStack> fluidResults(R recipe) {
        if (recipe instanceof FrontierFluidMachineRecipe fluidRecipe) {
            ArrayList<FluidStack> copies = new ArrayList<FluidStack>();
            for (FluidStack stack : fluidRecipe.fluidResults()) {
                if (stack.isEmpty()) continue;
                copies.add(stack.copy());
            }
            return copies;
        }
        return List.of();
    }

    /**
     * Copies of the non-empty fluid input tanks in scan order, used by every fluid-input
     * simulation.
     */
    protected List<FluidStack> inputFluidStacks() {
        ArrayList<FluidStack> stacks = new ArrayList<FluidStack>();
        for (BlockPos pos : this.scan.fluidInputHatches()) {
            if (!(this.f_58857_ != null && this.f_58857_.m_7702_(pos) instanceof FluidHatchBlockEntity hatch) || hatch.tank().isEmpty()) continue;
            stacks.add(hatch.tank().getFluid().copy());
        }
        return stacks;
    }

    protected List<FluidStack> outputFluidStacks() {
        ArrayList<FluidStack> stacks = new ArrayList<FluidStack>();
        for (BlockPos pos : this.scan.fluidOutputHatches()) {
            if (!(this.f_58857_ != null && this.f_58857_.m_7702_(pos) instanceof FluidHatchBlockEntity hatch) || hatch.tank().isEmpty()) continue;
            stacks.add(hatch.tank().getFluid().copy());
        }
        return stacks;
    }

    /**
     * With separation, the first bus that holds the whole recipe supplies every ingredient.
     * Otherwise each ingredient takes one item from the first bus in scan order that has a match.
     */
    private boolean consumeInputs(R recipe) {
        if (this.inputSeparation) {
            for (BlockPos pos : this.scan.inputBuses()) {
                if (!this.canConsumeRecipeFromStacks(recipe, this.inputStacksForBus(pos))) continue;
                return this.consumeInputsFromBus(recipe, pos);
            }
            return false;
        }
        for (Ingredient ingredient : ((FrontierMachineRecipe)recipe).ingredients()) {
            if (this.consumeOne(ingredient)) continue;
            return false;
        }
        return true;
    }

    private boolean consumeInputsFromBus(R recipe, BlockPos pos) {
        for (Ingredient ingredient : ((FrontierMachineRecipe)recipe).ingredients()) {
            if (this.consumeOneFromBus(ingredient, pos)) continue;
            return false;
        }
        return true;
    }

    private boolean consumeOne(Ingredient ingredient) {
        for (BlockPos pos : this.scan.inputBuses()) {
            if (this.consumeOneFromBus(ingredient, pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extracts one item from the first slot whose stack the ingredient accepts.
     */
    private boolean consumeOneFromBus(Ingredient ingredient, BlockPos pos) {
        if (this.f_58857_ != null && this.f_58857_.m_7702_(pos) instanceof ItemBusBlockEntity bus) {
            ItemStackHandler handler = bus.items();
            for (int i = 0; i < handler.getSlots(); ++i) {
                ItemStack stack = handler.getStackInSlot(i);
                if (!ingredient.test(stack)) continue;
                handler.extractItem(i, 1, false);
                return true;
            }
        }
        return false;
    }

    /**
     * An empty result always fits, and void mode passes whenever any output bus exists. Otherwise
     * it simulates inserting the result bus by bus, carrying the leftover forward, and succeeds
     * only if everything is placed.
     */
    private boolean canOutput(ItemStack result) {
        if (result.m_41619_()) {
            return true;
        }
        if (this.outputMode == OUTPUT_MODE_VOID_ITEMS && !this.scan.outputBuses().isEmpty()) {
            return true;
        }
        ItemStack remaining = result.m_41777_();
        for (BlockPos pos : this.scan.outputBuses()) {
            if (!(this.f_58857_ != null && this.f_58857_.m_7702_(pos) instanceof ItemBusBlockEntity bus)) continue;
            remaining = bus.insertResult(remaining, true);
            if (!remaining.m_41619_()) continue;
            return true;
        }
        return false;
    }

    /**
     * Adds up the room slot by slot. An empty slot counts up to the lower of the slot limit and
     * the item's stack limit, and a slot holding the same item counts what is left of that.
     * Example: 4 items per craft and two empty 64-item slots give 128 / 4 = 32 crafts, and with
     * limit 8 the method returns 8 as soon as the first slot is counted.
     */
    private int possibleCraftsByOutput(ItemStack result, int limit) {
        if (result.m_41619_()) {
            return limit;
        }
        int resultCount = Math.max(1, result.m_41613_());
        int room = 0;
        for (BlockPos pos : this.scan.outputBuses()) {
            if (!(this.f_58857_ != null && this.f_58857_.m_7702_(pos) instanceof ItemBusBlockEntity bus)) continue;
            ItemStackHandler handler = bus.items();
            for (int i = 0; i < handler.getSlots(); ++i) {
                ItemStack stack = handler.getStackInSlot(i);
                int slotLimit = Math.min(handler.getSlotLimit(i), result.m_41741_());
                if (stack.m_41619_()) {
                    room += slotLimit;
                } else if (ItemStack.m_150942_(stack, result)) {
                    room += Math.max(0, slotLimit - stack.m_41613_());
                }
                if (room / resultCount < limit) continue;
                return limit;
            }
        }
        return Math.min(limit, room / resultCount);
    }

    /**
     * Inserts bus by bus and discards whatever is left over. In void mode this discard is what
     * voids the items.
     */
    private void insertOutput(ItemStack result) {
        if (result.m_41619_()) {
            return;
        }
        ItemStack remaining = result.m_41777_();
        for (BlockPos pos : this.scan.outputBuses()) {
            if (!(this.f_58857_ != null && this.f_58857_.m_7702_(pos) instanceof ItemBusBlockEntity bus)) continue;
            remaining = bus.insertResult(remaining, false);
            if (!remaining.m_41619_()) continue;
            break;
        }
    }

    /**
     * Sums the stored FE of every energy input hatch still present at a scanned position.
     */
    protected int totalEnergyStored() {
        int total = 0;
        if (this.f_58857_ == null) {
            return 0;
        }
        for (BlockPos pos : this.scan.energyHatches()) {
            if (!(this.f_58857_.m_7702_(pos) instanceof EnergyInputHatchBlockEntity hatch)) continue;
            total += hatch.getEnergyStored();
        }
        return total;
    }

    /**
     * Draws from the hatches in scan order, asking each one only for what is still needed.
     */
    private void extractEnergy(int amount) {
        int remaining = amount;
        if (this.f_58857_ == null) {
            return;
        }
        for (BlockPos pos : this.scan.energyHatches()) {
            if (remaining <= 0) break;
            if (!(this.f_58857_.m_7702_(pos) instanceof EnergyInputHatchBlockEntity hatch)) continue;
            remaining -= hatch.extractEnergy(remaining, false);
        }
    }

    /**
     * Reapplies the block visuals on every call, but syncs only when `formed` or the status
     * actually changed. Unforming also switches off the controller's active state.
     */
    protected void setFormed(boolean nextFormed, int nextStatus) {
        boolean changed = this.formed != nextFormed || this.status != nextStatus;
        this.formed = nextFormed;
        this.status = nextStatus;
        this.applyFormedVisualState(nextFormed);
        if (!nextFormed) {
            this.applyControllerActiveState(false);
        }
        if (changed) {
            this.setChangedAndSync();
        }
    }

    /**
     * The first pass finds the world-space bounding box of the whole structure. The second pass
     * sets FORMED and the six edge flags on every block that has a FORMED property, and writes
     * only states that changed.
     */
    private void applyFormedVisualState(boolean nextFormed) {
        if (this.f_58857_ == null) {
            return;
        }
        BlockState controllerState = this.m_58900_();
        Direction facing = controllerState.m_61138_(FrontierMachineBlock.FACING) ? controllerState.m_61143_(FrontierMachineBlock.FACING) : Direction.NORTH;
        Direction back = facing.m_122424_();
        Direction right = facing.m_122427_();
        MultiblockDefinition definition = this.definition();
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (int x = -definition.xRadius(); x <= definition.xRadius(); ++x) {
            for (int y = -definition.yRadius(); y <= definition.yRadius(); ++y) {
                for (int z = 0; z < definition.depth(); ++z) {
                    // Offsets run x along the controller's right, y upward and z toward its back,
                    // so the controller itself sits at x=0, y=0, z=0 on the front face.
                    BlockPos targetPos = this.f_58858_.m_5484_(right, x).m_6630_(y).m_5484_(back, z);
                    minX = Math.min(minX, targetPos.m_123341_());
                    minY = Math.min(minY, targetPos.m_123342_());
                    minZ = Math.min(minZ, targetPos.m_123343_());
                    maxX = Math.max(maxX, targetPos.m_123341_());
                    maxY = Math.max(maxY, targetPos.m_123342_());
                    maxZ = Math.max(maxZ, targetPos.m_123343_());
                }
            }
        }
        for (int x = -definition.xRadius(); x <= definition.xRadius(); ++x) {
            for (int y = -definition.yRadius(); y <= definition.yRadius(); ++y) {
                for (int z = 0; z < definition.depth(); ++z) {
                    BlockPos targetPos = this.f_58858_.m_5484_(right, x).m_6630_(y).m_5484_(back, z);
                    BlockState targetState = this.f_58857_.m_8055_(targetPos);
                    if (!targetState.m_61138_(FrontierMachineBlock.FORMED)) continue;
                    // Edge flags mark blocks lying on a face of the bounding box, with north as
                    // the smallest Z and east as the largest X. All flags go false when unformed.
                    BlockState nextState = targetState.m_61124_(FrontierMachineBlock.FORMED, nextFormed)
                            .m_61124_(FrontierMachineBlock.EDGE_NORTH, nextFormed && targetPos.m_123343_() == minZ)
                            .m_61124_(FrontierMachineBlock.EDGE_SOUTH, nextFormed && targetPos.m_123343_() == maxZ)
                            .m_61124_(FrontierMachineBlock.EDGE_EAST, nextFormed && targetPos.m_123341_() == maxX)
                            .m_61124_(FrontierMachineBlock.EDGE_WEST, nextFormed && targetPos.m_123341_() == minX)
                            .m_61124_(FrontierMachineBlock.EDGE_UP, nextFormed && targetPos.m_123342_() == maxY)
                            .m_61124_(FrontierMachineBlock.EDGE_DOWN, nextFormed && targetPos.m_123342_() == minY);
                    if (targetState.m_61138_(FrontierMachineBlock.ACTIVE) && !nextFormed) {
                        nextState = nextState.m_61124_(FrontierMachineBlock.ACTIVE, false);
                    }
                    if (nextState.equals(targetState)) continue;
                    this.f_58857_.m_7731_(targetPos, nextState, 3);
                }
            }
        }
    }

    private void applyControllerActiveState(boolean active) {
        if (this.f_58857_ == null) {
            return;
        }
        BlockState state = this.m_58900_();
        if (state.m_61138_(FrontierMachineBlock.ACTIVE) && state.m_61143_(FrontierMachineBlock.ACTIVE).booleanValue() != active) {
            this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(FrontierMachineBlock.ACTIVE, active), 3);
        }
    }

    /**
     * The controller block's active state is on only for status 1, the status tickMultiblock sets
     * while running. The status itself syncs only when it changes.
     */
    protected void setStatus(int nextStatus) {
        this.applyControllerActiveState(nextStatus == 1);
        if (this.status != nextStatus) {
            this.status = nextStatus;
            this.setChangedAndSync();
        }
    }

    /**
     * Applies a menu action on the server only, and syncs afterwards for every action. Toggling
     * separation or the input filter discards progress, because the inputs that qualify change. A
     * refresh rescans immediately and then restarts the countdown at 20.
     */
    public void handleControllerAction(ControllerAction action) {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }
        switch (action) {
            case TOGGLE_ENABLED: {
                this.enabled = !this.enabled;
                break;
            }
            case REFRESH_STRUCTURE: {
                this.validateStructure();
                this.updateRecipeDiagnostics(this.inputStacks(), this.recipes());
                this.validationCooldown = 20;
                break;
            }
            case TOGGLE_RECIPE_LOCK: {
                this.toggleRecipeLock();
                break;
            }
            case TOGGLE_BATCH_MODE: {
                this.batchMode = !this.batchMode;
                break;
            }
            case TOGGLE_INPUT_SEPARATION: {
                this.inputSeparation = !this.inputSeparation;
                this.progress = 0;
                break;
            }
            case CYCLE_OUTPUT_MODE: {
                this.outputMode = this.outputMode == OUTPUT_MODE_VOID_NOTHING ? OUTPUT_MODE_VOID_ITEMS : OUTPUT_MODE_VOID_NOTHING;
                break;
            }
            case TOGGLE_INPUT_FILTER: {
                this.inputFilterEnabled = !this.inputFilterEnabled;
                this.progress = 0;
                break;
            }
            default: {
                break;
            }
        }
        this.setChangedAndSync();
    }

    /**
     * Unlocking clears the target. Locking takes the current match if there is one, otherwise the
     * active or nearest id, otherwise "none", in which case findRecipe captures the next match.
     * findRecipe runs here while the lock is still off, so it does not capture anything itself.
     */
    private void toggleRecipeLock() {
        if (this.recipeLocked) {
            this.recipeLocked = false;
            this.lockedRecipeId = NO_RECIPE_ID;
            return;
        }
        Optional<R> current = this.findRecipe(this.inputStacks(), this.recipes());
        this.recipeLocked = true;
        this.lockedRecipeId = current.map(recipe -> recipe.m_6423_().toString()).orElse(!NO_RECIPE_ID.equals(this.activeRecipeId) ? this.activeRecipeId : NO_RECIPE_ID);
    }

    public boolean isFormed() {
        return this.formed;
    }

    public int statusCode() {
        return this.status;
    }

    public boolean enabled() {
        return this.enabled;
    }

    public boolean recipeLocked() {
        return this.recipeLocked;
    }

    public boolean batchMode() {
        return this.batchMode;
    }

    public boolean inputSeparation() {
        return this.inputSeparation;
    }

    public boolean inputFilterEnabled() {
        return this.inputFilterEnabled;
    }

    public int outputMode() {
        return this.outputMode;
    }

    public String outputModeName() {
        return this.outputMode == OUTPUT_MODE_VOID_ITEMS ? "Void items" : "Void nothing";
    }

    public int plannedBatchCount() {
        return this.plannedBatchCount;
    }

    public int lastCompletedBatchCount() {
        return this.lastCompletedBatchCount;
    }

    public int operationEnergyRequired() {
        return this.operationEnergyRequired;
    }

    public String inputSummary() {
        return this.inputSummary;
    }

    public String missingSummary() {
        return this.missingSummary;
    }

    public String structureProblemSummary() {
        return this.structureProblemSummary;
    }

    public String inputBusFilterSummary() {
        return this.summarizeInputBusFilters();
    }

    /**
     * Returns a copy of the first filter found among the input buses in scan order, or an empty
     * stack.
     */
    public ItemStack inputBusFilterStack() {
        if (this.f_58857_ == null) {
            return ItemStack.f_41583_;
        }
        for (BlockPos pos : this.scan.inputBuses()) {
            if (!(this.f_58857_.m_7702_(pos) instanceof ItemBusBlockEntity bus) || !bus.hasFilter()) continue;
            return bus.filterStack().m_41777_();
        }
        return ItemStack.f_41583_;
    }

    /**
     * Rescans first if no input buses are known. It then sets the filter on the first input bus
     * found as a one-item copy of `stack`; a null or empty stack clears the filter.
     */
    public void setFirstInputBusFilter(ItemStack stack) {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }
        if (this.scan.inputBuses().isEmpty()) {
            this.validateStructure();
        }
        for (BlockPos pos : this.scan.inputBuses()) {
            if (!(this.f_58857_.m_7702_(pos) instanceof ItemBusBlockEntity bus)) continue;
            ItemStack ghost = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
            if (!ghost.m_41619_()) {
                ghost.m_41764_(1);
            }
            bus.setFilterStack(ghost);
            this.setChangedAndSync();
            break;
        }
    }

    public String turbineSummary() {
        return this.turbineSummary;
    }

    public boolean hasMaintenanceHatch() {
        return this.scan.hasMaintenance();
    }

    public boolean hasMufflerHatch() {
        return this.scan.hasMuffler();
    }

    public String outputSummary() {
        return this.outputSummary;
    }

    public String fluidSummary() {
        return this.fluidSummary;
    }

    public String filteredInputSummary() {
        return this.filteredInputSummary;
    }

    public String activeRecipeId() {
        return this.activeRecipeId;
    }

    public String lockedRecipeId() {
        return this.lockedRecipeId;
    }

    public String machineName() {
        return this.definition().machineName();
    }

    public String structureId() {
        return this.definition().structureId();
    }

    /**
     * Lists the positions of every port type from the current scan, or "none" for types with none.
     */
    public String portPositionSummary() {
        return "inputs=" + this.summarizePositions(this.scan.inputBuses()) + ", outputs=" + this.summarizePositions(this.scan.outputBuses()) + ", energy=" + this.summarizePositions(this.scan.energyHatches()) + ", energyOut=" + this.summarizePositions(this.scan.energyOutputHatches()) + ", fluidIn=" + this.summarizePositions(this.scan.fluidInputHatches()) + ", fluidOut=" + this.summarizePositions(this.scan.fluidOutputHatches()) + ", maintenance=" + this.summarizePositions(this.scan.maintenanceHatches()) + ", muffler=" + this.summarizePositions(this.scan.mufflerHatches());
    }

    public boolean includesInputBus(BlockPos pos) {
        return this.scan.inputBuses().contains(pos);
    }

    public boolean includesMaintenanceHatch(BlockPos pos) {
        return this.scan.maintenanceHatches().contains(pos);
    }

    public boolean supportsTurbines() {
        return false;
    }

    /**
     * With the input filter off, everything is accepted. With it on, a stack is accepted if any
     * ingredient of any loaded recipe accepts it, and input-bus filters are not consulted.
     */
    public boolean acceptsInputItem(ItemStack stack) {
        return !this.inputFilterEnabled || this.isUsedByAnyRecipe(stack, this.recipes());
    }

    protected String summarizePositions(List<BlockPos> positions) {
        if (positions.isEmpty()) {
            return NO_RECIPE_ID;
        }
        // Positions are joined with "; ", or "none" when the list is empty.
        return positions.stream().map(Vec3i::m_123344_).collect(Collectors.joining("; "));
    }

    /**
     * Rescans and recomputes the diagnostics immediately, whatever the countdown says.
     */
    public void refreshDebugState() {
        this.validateStructure();
        this.updateRecipeDiagnostics(this.inputStacks(), this.recipes());
    }

    /**
     * Refreshes first so the report reflects the world as it is now, not the last periodic scan.
     */
    public List<Component> debugReport() {
        this.refreshDebugState();
        ArrayList<Component> lines = new ArrayList<Component>();
        lines.add(Component.m_237113_(this.machineName() + " at " + this.f_58858_.m_123344_()));
        lines.add(Component.m_237113_("Structure id: " + this.structureId()));
        lines.add(Component.m_237113_("Formed: " + this.formed + " | Status: ").m_7220_(FrontierStatus.text(this.status)));
        lines.add(Component.m_237113_("Settings: enabled=" + this.enabled + ", recipeLock=" + this.recipeLocked + " (" + this.lockedRecipeId + "), batchMode=" + this.batchMode + ", inputSeparation=" + this.inputSeparation + ", outputMode=" + this.outputModeName() + ", inputFilter=" + this.inputFilterEnabled));
        lines.add(Component.m_237113_("Batch: planned=" + this.plannedBatchCount + ", lastCompleted=" + this.lastCompletedBatchCount + ", FE required=" + this.operationEnergyRequired));
        if (this.scan.hasInvalidPosition()) {
            lines.add(Component.m_237113_("Missing/invalid body positions: " + this.invalidPositionsSummary()));
        }
        lines.add(Component.m_237113_("Ports: inputs=" + this.scan.inputBuses().size() + ", outputs=" + this.scan.outputBuses().size() + ", energy=" + this.scan.energyHatches().size() + ", energyOut=" + this.scan.energyOutputHatches().size() + ", fluidIn=" + this.scan.fluidInputHatches().size() + ", fluidOut=" + this.scan.fluidOutputHatches().size()));
        lines.add(Component.m_237113_("Port positions: " + this.portPositionSummary()));
        lines.add(Component.m_237113_("Energy stored: " + this.totalEnergyStored() + " FE"));
        lines.add(Component.m_237113_("Fluid contents: " + this.fluidSummary));
        lines.add(Component.m_237113_("Recipes loaded: " + this.recipeCount + " | Active/nearest recipe: " + this.activeRecipeId));
        lines.add(Component.m_237113_("Input items: " + this.inputSummary));
        lines.add(Component.m_237113_("Filtered/invalid input items: " + this.filteredInputSummary));
        lines.add(Component.m_237113_("Output bus contents: " + this.outputSummary));
        lines.add(Component.m_237113_("Recipe check: " + this.missingSummary));
        return lines;
    }

    /**
     * Also refreshes first, then prints the layout lines, the invalid positions, the blocking
     * status and, when present, the missing-summary detail.
     */
    public List<Component> projectorReport() {
        this.refreshDebugState();
        ArrayList<Component> lines = new ArrayList<Component>();
        lines.add(Component.m_237113_(this.machineName() + " construction guide"));
        lines.add(Component.m_237113_("Structure id: " + this.structureId()));
        lines.add(Component.m_237113_("Controller replaces the center block of the front face."));
        lines.add(Component.m_237113_("Layer layout:"));
        for (String line : this.layoutLines()) {
            lines.add(Component.m_237113_(line));
        }
        if (this.scan.hasInvalidPosition()) {
            lines.add(Component.m_237113_("Missing/invalid body positions: " + this.invalidPositionsSummary()));
        } else {
            lines.add(Component.m_237113_("Missing/invalid body positions: none found"));
        }
        lines.add(Component.m_237113_("Blocking reason: ").m_7220_(FrontierStatus.text(this.status)));
        if (!this.missingSummary.isBlank()) {
            lines.add(Component.m_237113_("Recipe or structure detail: " + this.missingSummary));
        }
        lines.add(Component.m_237113_("Hologram colors: blue=input, orange=output, red=wrong block, white frame=machine bounds."));
        return lines;
    }

    private String invalidPositionsSummary() {
        List<PortScanResult.InvalidBlock> invalids = this.scan.invalidBlocks();
        if (invalids.isEmpty()) {
            return NO_RECIPE_ID;
        }
        ArrayList<String> parts = new ArrayList<String>();
        for (int i = 0; i < invalids.size() && i < MAX_DEBUG_POSITIONS; ++i) {
            PortScanResult.InvalidBlock invalid = invalids.get(i);
            parts.add("x=" + invalid.x() + " y=" + invalid.y() + " z=" + invalid.z() + " block=" + invalid.blockId());
        }
        if (invalids.size() > MAX_DEBUG_POSITIONS) {
            parts.add("+" + (invalids.size() - MAX_DEBUG_POSITIONS) + " more");
        }
        return String.join("; ", parts);
    }

    public ContainerData data() {
        return this.data;
    }

    public Component m_5446_() {
        return this.title();
    }

    /**
     * Rescans and refreshes the diagnostics before building the menu, so its first data reflects
     * the current world.
     */
    @Nullable
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        this.validateStructure();
        this.updateRecipeDiagnostics(this.inputStacks(), this.recipes());
        return new StorageCoreControllerMenu(this.controllerMenuType(), containerId, playerInventory, this, this.data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Formed", this.formed);
        tag.m_128379_("Enabled", this.enabled);
        tag.m_128379_("RecipeLocked", this.recipeLocked);
        tag.m_128379_("BatchMode", this.batchMode);
        tag.m_128379_("InputSeparation", this.inputSeparation);
        tag.m_128379_("InputFilterEnabled", this.inputFilterEnabled);
        tag.m_128405_("OutputMode", this.outputMode);
        tag.m_128405_("Progress", this.progress);
        tag.m_128405_("MaxProgress", this.maxProgress);
        tag.m_128405_("Status", this.status);
        tag.m_128405_("Parallel", this.parallel);
        tag.m_128405_("RecipeCount", this.recipeCount);
        tag.m_128405_("InputStackCount", this.inputStackCount);
        tag.m_128405_("PlannedBatchCount", this.plannedBatchCount);
        tag.m_128405_("LastCompletedBatchCount", this.lastCompletedBatchCount);
        tag.m_128405_("OperationEnergyRequired", this.operationEnergyRequired);
        tag.m_128359_("InputSummary", this.inputSummary);
        tag.m_128359_("MissingSummary", this.missingSummary);
        tag.m_128359_("StructureProblemSummary", this.structureProblemSummary);
        tag.m_128359_("TurbineSummary", this.turbineSummary);
        tag.m_128359_("OutputSummary", this.outputSummary);
        tag.m_128359_("FluidSummary", this.fluidSummary);
        tag.m_128359_("FilteredInputSummary", this.filteredInputSummary);
        tag.m_128359_("ActiveRecipeId", this.activeRecipeId);
        tag.m_128359_("LockedRecipeId", this.lockedRecipeId);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.formed = tag.m_128471_("Formed");
        this.enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        this.recipeLocked = tag.m_128471_("RecipeLocked");
        this.batchMode = tag.m_128471_("BatchMode");
        this.inputSeparation = tag.m_128471_("InputSeparation");
        this.inputFilterEnabled = tag.m_128471_("InputFilterEnabled");
        this.outputMode = tag.m_128441_("OutputMode") ? tag.m_128451_("OutputMode") : OUTPUT_MODE_VOID_NOTHING;
        this.progress = tag.m_128451_("Progress");
        this.maxProgress = tag.m_128441_("MaxProgress") ? tag.m_128451_("MaxProgress") : this.defaultMaxProgress();
        this.status = tag.m_128441_("Status") ? tag.m_128451_("Status") : 5;
        this.parallel = Math.max(1, tag.m_128451_("Parallel"));
        this.recipeCount = tag.m_128451_("RecipeCount");
        this.inputStackCount = tag.m_128451_("InputStackCount");
        this.plannedBatchCount = Math.max(0, tag.m_128451_("PlannedBatchCount"));
        this.lastCompletedBatchCount = Math.max(0, tag.m_128451_("LastCompletedBatchCount"));
        this.operationEnergyRequired = Math.max(0, tag.m_128451_("OperationEnergyRequired"));
        this.inputSummary = tag.m_128441_("InputSummary") ? tag.m_128461_("InputSummary") : NO_RECIPE_ID;
        this.missingSummary = tag.m_128441_("MissingSummary") ? tag.m_128461_("MissingSummary") : "";
        this.structureProblemSummary = tag.m_128441_("StructureProblemSummary") ? tag.m_128461_("StructureProblemSummary") : "Structure not checked yet";
        this.turbineSummary = tag.m_128441_("TurbineSummary") ? tag.m_128461_("TurbineSummary") : NO_RECIPE_ID;
        this.outputSummary = tag.m_128441_("OutputSummary") ? tag.m_128461_("OutputSummary") : NO_RECIPE_ID;
        this.fluidSummary = tag.m_128441_("FluidSummary") ? tag.m_128461_("FluidSummary") : NO_RECIPE_ID;
        this.filteredInputSummary = tag.m_128441_("FilteredInputSummary") ? tag.m_128461_("FilteredInputSummary") : NO_RECIPE_ID;
        this.activeRecipeId = tag.m_128441_("ActiveRecipeId") ? tag.m_128461_("ActiveRecipeId") : NO_RECIPE_ID;
        this.lockedRecipeId = tag.m_128441_("LockedRecipeId") ? tag.m_128461_("LockedRecipeId") : NO_RECIPE_ID;
    }

    /**
     * Bundles the status, the missing-summary text and the recipe id that one diagnosis produces.
     */
    private record RecipeDiagnostics(int status, String missingSummary, String recipeId) {
    }

    /**
     * Pairs a candidate recipe with its missing ingredients so the nearest recipe can be chosen by
     * the size of that list.
     */
    private record MissingPlan<T extends FrontierMachineRecipe>(T recipe, List<Ingredient> missing) {
    }
}
