/*
 * Scans the blocks around a damper position, scores the chamber with a capped power value, and
 * packs the result into an immutable record that a client screen can read. `scan` is the entry
 * point: it counts nearby chamber blocks, checks the fixed ring, corner, pylon, anchor and lens
 * positions, and derives power from those facts. It then builds a tier name, per-position
 * placement checks, a next-step hint and lists of unlocked functions and rites. `riteViews` takes
 * a finished snapshot, plus either a player or explicit anchor contents, and explains for each
 * rite what is missing, what it costs and what it would yield.
 */
package net.dorvavan.ffapothentropia;

import java.util.ArrayList;
import java.util.List;

import net.dorvavan.ffapothentropia.common.blockentity.EntropiAnchorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Client-readable guide for building and loading the Damper Chamber plus Anchor rites. */
public record EntropiChamberSnapshot(
        BlockPos damperPos,
        int power,
        String tierName,
        int stabilizers,
        int governors,
        int pylons,
        boolean damperOnline,
        boolean anchorOnline,
        boolean innerRingComplete,
        boolean governorCornersComplete,
        boolean verticalLock,
        boolean pylonRingComplete,
        boolean lensFocused,
        List<Placement> currentPlacements,
        List<Placement> missingRequiredPlacements,
        List<Placement> nextTierPlacements,
        String nextTierTarget,
        String nextStepText,
        List<String> availableFunctions,
        List<String> availableRites
) {
    /**
     * XP level costs for the rites with fixed prices; each view compares them against the player's
     * experience level. Seal binding has no constant because its cost is derived from power in
     * sealView.
     */
    public static final int IMPRINT_XP_COST = 5;
    public static final int INFUSE_XP_COST = 2;
    public static final int QUENCH_XP_COST = 4;
    public static final int REFRACTION_XP_COST = 8;
    /**
     * Limit Charge that imprinting seeds when the chamber lacks the full pylon ring plus lens.
     */
    public static final int LIMIT_STANDARD_COST = 40;
    /**
     * Full Limit Charge; imprint seeds to this value with pylon ring plus lens, and infusion
     * reports the artifact as full at or above it.
     */
    public static final int LIMIT_CHARGE_MAX = 100;

    /**
     * Repackages the scan flags under the ContainmentStatus names; innerRingComplete becomes
     * cardinalRing, governorCornersComplete becomes cornerGovernors, anchorOnline becomes
     * anchorLock and lensFocused becomes lensLock.
     */
    public ContainmentStatus status() {
        return new ContainmentStatus(power, tierName, stabilizers, governors, pylons, innerRingComplete,
                governorCornersComplete, verticalLock, anchorOnline, pylonRingComplete, lensFocused);
    }

    /**
     * Uses the same offset from the damper that scan uses to check anchorOnline, so the rite
     * lookup and the scan agree on where the anchor is.
     */
    public BlockPos anchorPos() {
        return damperPos.m_7495_();
    }

    /**
     * Reads block states only and never changes the level, so it can be repeated on any refresh;
     * the whole result is derived from damperPos and the blocks around it at call time.
     */
    public static EntropiChamberSnapshot scan(Level level, BlockPos damperPos) {
        // Records the three single-position checks for the damper, the anchor and the lens; the
        // lens position three up lies outside the dy range of the counting loop below.
        boolean damperOnline = level.m_8055_(damperPos).m_60713_(ModContent.ENTROPI_DAMPER.get());
        boolean anchorOnline = level.m_8055_(damperPos.m_7495_()).m_60713_(ModContent.ENTROPI_ANCHOR.get());
        boolean lensFocused = level.m_8055_(damperPos.m_6630_(3)).m_60713_(ModContent.ENTROPI_LENS.get());

        int stabilizers = 0;
        int governors = 0;
        int pylons = 0;
        // One mutable cursor is reused for all 9 × 5 × 9 − 1 = 404 positions instead of allocating
        // a position per cell.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    // Skips the damper's own cell so the core is never counted as one of its own
                    // support blocks.
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    cursor.m_122178_(damperPos.m_123341_() + dx, damperPos.m_123342_() + dy, damperPos.m_123343_() + dz);
                    BlockState state = level.m_8055_(cursor);
                    // The else-if chain counts each position at most once, in one of the three
                    // buckets, and any other block type is ignored.
                    if (state.m_60713_(ModContent.ENTROPI_GOVERNOR.get())) governors++;
                    else if (state.m_60713_(ModContent.ENTROPI_PYLON.get())) pylons++;
                    else if (state.m_60713_(ModContent.ENTROPI_STABILIZER.get())) stabilizers++;
                }
            }
        }

        // The inner ring needs all four cardinal positions two out to hold some containment block,
        // so a governor, pylon, anchor or lens also satisfies it, not only a stabilizer.
        boolean innerRing = isContainmentBlock(level, damperPos.m_122013_(2))
                && isContainmentBlock(level, damperPos.m_122020_(2))
                && isContainmentBlock(level, damperPos.m_122030_(2))
                && isContainmentBlock(level, damperPos.m_122025_(2));
        // Corners accept only governors; a stabilizer on a corner still adds to the stabilizer
        // count but leaves this flag false.
        boolean governorCorners = isGovernor(level, damperPos.m_7918_(2, 0, 2))
                && isGovernor(level, damperPos.m_7918_(2, 0, -2))
                && isGovernor(level, damperPos.m_7918_(-2, 0, 2))
                && isGovernor(level, damperPos.m_7918_(-2, 0, -2));
        // Either of the two vertical positions is enough for the lock bonus.
        boolean verticalLock = isContainmentBlock(level, damperPos.m_6630_(2))
                || isContainmentBlock(level, damperPos.m_6625_(1));
        // All four pylons must sit on the cardinal positions four out; pylons elsewhere in the
        // scan box still count toward the pylon bucket.
        boolean pylonRing = isPylon(level, damperPos.m_122013_(4))
                && isPylon(level, damperPos.m_122020_(4))
                && isPylon(level, damperPos.m_122030_(4))
                && isPylon(level, damperPos.m_122025_(4));

        // Each bucket is capped, so extra blocks stop helping: stabilizers give 1 each up to 6,
        // governors 3 each up to 8, pylons 2 each up to 8. For example 4 stabilizers and 4
        // governors give 4 + min(8, 12) = 12.
        int power = Math.min(6, stabilizers) + Math.min(8, governors * 3) + Math.min(8, pylons * 2);
        // Structure bonuses stack on the counts; the example above with inner ring, corners and
        // anchor reaches 12 + 4 + 6 + 4 = 26.
        if (innerRing) power += 4;
        if (governorCorners) power += 6;
        if (verticalLock) power += 2;
        if (anchorOnline) power += 4;
        if (pylonRing) power += 5;
        if (lensFocused) power += 3;
        // Every bucket and bonus at maximum sums to 46, so the upper bound of 32 is the one that
        // binds; the lower bound of 0 cannot be reached from these additions.
        power = Math.max(0, Math.min(32, power));

        // The tier name, target, hint and placement list are all derived from the same flags, so
        // they always describe the same scan.
        String tier = tierName(anchorOnline, pylonRing, lensFocused, power);
        // With nextMode false, empty expected positions are reported as MISSING rather than
        // UPGRADE.
        List<Placement> current = placementsFor(level, damperPos, false);
        List<Placement> nextTier = nextTierPlacements(level, damperPos, anchorOnline, innerRing, governorCorners, pylonRing, lensFocused, power);
        String target = nextTierTarget(anchorOnline, innerRing, governorCorners, pylonRing, lensFocused, power);
        String nextStep = nextStepText(anchorOnline, innerRing, governorCorners, pylonRing, lensFocused, power);
        List<String> functions = availableFunctions(power, anchorOnline, pylonRing, lensFocused);
        List<String> rites = availableRites(power, anchorOnline);
        // Built from the current placements, so it reflects the fixed layout regardless of which
        // tier is targeted next.
        List<Placement> missingRequired = missingRequiredPlacements(current);

        // Copies every list with List.copyOf so the record cannot be changed through the lists
        // built above.
        return new EntropiChamberSnapshot(damperPos, power, tier, stabilizers, governors, pylons,
                damperOnline, anchorOnline, innerRing, governorCorners, verticalLock, pylonRing, lensFocused,
                List.copyOf(current), List.copyOf(missingRequired), List.copyOf(nextTier), target, nextStep,
                List.copyOf(functions), List.copyOf(rites));
    }

    /**
     * With a null player, or no anchor block entity at the snapshot's anchor position, the
     * artifact and catalyst stay empty, the seal is absent and xp is 0, so every rite reports
     * missing inputs.
     */
    public static List<RiteView> riteViews(Player player, EntropiChamberSnapshot snapshot) {
        ItemStack artifact = ItemStack.f_41583_;
        ItemStack catalyst = ItemStack.f_41583_;
        boolean hasSeal = false;
        int xp = player == null ? 0 : player.f_36078_;
        // Anchor slots are read by fixed index: 0 artifact, 1 catalyst, 2 seal; the seal only
        // needs to be non-empty.
        if (player != null && player.m_9236_().m_7702_(snapshot.anchorPos()) instanceof EntropiAnchorBlockEntity anchor) {
            artifact = anchor.getItem(0);
            catalyst = anchor.getItem(1);
            hasSeal = !anchor.getItem(2).m_41619_();
        }
        return riteViews(snapshot, artifact, catalyst, hasSeal, xp);
    }

    /**
     * Always returns the five rites in the same order, as an unmodifiable list, whether or not
     * each one can run.
     */
    public static List<RiteView> riteViews(EntropiChamberSnapshot snapshot, ItemStack artifact, ItemStack catalyst, boolean hasSeal, int xp) {
        List<RiteView> rites = new ArrayList<>();
        rites.add(imprintView(snapshot, artifact, catalyst, xp));
        rites.add(infuseView(snapshot, artifact, catalyst, xp));
        rites.add(quenchView(snapshot, artifact, catalyst, xp));
        rites.add(refractionView(snapshot, artifact, catalyst, xp));
        rites.add(sealView(snapshot, artifact, hasSeal, xp));
        return List.copyOf(rites);
    }

    /**
     * Each failed condition adds one line to missing; the empty-artifact line and the enchantment
     * or imprint lines are mutually exclusive, so an empty slot yields one artifact message.
     */
    private static RiteView imprintView(EntropiChamberSnapshot snapshot, ItemStack artifact, ItemStack catalyst, int xp) {
        List<String> missing = new ArrayList<>();
        if (snapshot.power < 7) missing.add("Chamber Power 7+");
        if (xp < IMPRINT_XP_COST) missing.add(IMPRINT_XP_COST + " XP levels");
        if (!catalyst.m_150930_(Items.f_220224_)) missing.add("Echo Shard in Catalyst slot");
        if (artifact.m_41619_()) missing.add("enchanted artifact in Artifact slot");
        if (!artifact.m_41619_() && !EntropiInstabilityEvents.hasEnchantmentsForUi(artifact)) missing.add("artifact must be enchanted");
        if (!artifact.m_41619_() && EntropiInstabilityEvents.isMarkedForUi(artifact)) missing.add("artifact is already imprinted");
        // Only the full pylon ring together with the focused lens seeds the maximum charge; either
        // alone still seeds the standard 40.
        int seeded = snapshot.pylonRingComplete && snapshot.lensFocused ? LIMIT_CHARGE_MAX : LIMIT_STANDARD_COST;
        // The shown load is 84 + 4 × power, plus 16 with the lens, capped at 220 with the pylon
        // ring or 160 without, with a floor of 41. At power 12 with neither it is 132; at power 32
        // with both, 84 + 128 + 16 = 228 is capped to 220.
        int target = Math.max(41, Math.min(snapshot.pylonRingComplete ? 220 : 160, 84 + snapshot.power * 4 + (snapshot.lensFocused ? 16 : 0)));
        return rite("imprint", "Imprint Artifact", IMPRINT_XP_COST + " XP levels, 1 Echo Shard", missing,
                "Stabilized Ring (Power 7+)", "Applies Entropi backlash around " + target + " load.",
                "Marks the artifact and seeds Limit Charge to " + seeded + "/" + LIMIT_CHARGE_MAX + ".");
    }

    /**
     * Infusion needs an already imprinted artifact; charge at or above the maximum blocks it only
     * when an artifact is present.
     */
    private static RiteView infuseView(EntropiChamberSnapshot snapshot, ItemStack artifact, ItemStack catalyst, int xp) {
        List<String> missing = new ArrayList<>();
        if (snapshot.power < 5) missing.add("Chamber Power 5+");
        if (xp < INFUSE_XP_COST) missing.add(INFUSE_XP_COST + " XP levels");
        if (!catalyst.m_150930_(Items.f_220224_)) missing.add("Echo Shard in Catalyst slot");
        if (artifact.m_41619_()) missing.add("marked artifact in Artifact slot");
        if (!artifact.m_41619_() && !EntropiInstabilityEvents.isMarkedForUi(artifact)) missing.add("artifact must be imprinted first");
        // Read before the empty-artifact check is applied, so limitChargeForUi is also called with
        // an empty stack; the value is only used when the artifact is not empty.
        int charge = EntropiInstabilityEvents.limitChargeForUi(artifact);
        if (!artifact.m_41619_() && charge >= LIMIT_CHARGE_MAX) missing.add("Limit Charge is already full");
        // Gain is 20 + power below 14 and a flat 30 from 14 up, then array bonuses add on; for
        // example power 8 with the pylon ring gives 28 + 12 = 40.
        int gain = snapshot.power >= 14 ? 30 : 20 + snapshot.power;
        if (snapshot.pylonRingComplete) gain += 12;
        if (snapshot.lensFocused) gain += 8;
        // Strain falls by one per 4 power from 10, with a floor of 4, or 2 with the pylon ring.
        // Power 8 gives 8; power 32 gives 10 − 8 = 2, shown as 4 without the ring and 2 with it.
        int strain = Math.max(snapshot.pylonRingComplete ? 2 : 4, 10 - snapshot.power / 4);
        return rite("infuse_charge", "Infuse Limit Charge", INFUSE_XP_COST + " XP levels, 1 Echo Shard", missing,
                "Crude anchored chamber (Power 5+)", "+" + strain + " instability, small repair debt unless focused.",
                "Adds " + gain + " Limit Charge, up to " + LIMIT_CHARGE_MAX + ".");
    }

    /**
     * Quench requires an imprinted artifact that has something to remove, as judged by
     * needsQuenchForUi; the catalyst must be the block's item form.
     */
    private static RiteView quenchView(EntropiChamberSnapshot snapshot, ItemStack artifact, ItemStack catalyst, int xp) {
        List<String> missing = new ArrayList<>();
        if (snapshot.power < 3) missing.add("Chamber Power 3+");
        if (xp < QUENCH_XP_COST) missing.add(QUENCH_XP_COST + " XP levels");
        if (!catalyst.m_150930_(Blocks.f_152490_.m_5456_())) missing.add("Amethyst Block in Catalyst slot");
        if (artifact.m_41619_()) missing.add("marked artifact in Artifact slot");
        if (!artifact.m_41619_() && !EntropiInstabilityEvents.isMarkedForUi(artifact)) missing.add("artifact must be imprinted first");
        if (!artifact.m_41619_() && !EntropiInstabilityEvents.needsQuenchForUi(artifact)) missing.add("artifact has no instability, debt, scar, or fractures");
        // The pylon ring adds the same 18 to both amounts. At power 10 with the ring this shows 40
        // + 40 + 18 = 98 instability and 55 + 120 + 18 = 193 debt.
        int arrayBonus = snapshot.pylonRingComplete ? 18 : 0;
        int instability = 40 + snapshot.power * 4 + arrayBonus;
        int debt = 55 + snapshot.power * 12 + arrayBonus;
        return rite("quench", "Quench Instability", QUENCH_XP_COST + " XP levels, 1 Amethyst Block", missing,
                "Crude Containment (Power 3+)", "No new flaw; consumes a stabilizing block.",
                "Removes up to " + instability + " instability and " + debt + " repair debt, then mends fractures/scars.");
    }

    /**
     * Refraction has the highest power gate of the fixed-price rites and checks
     * needsRefractionForUi instead of the quench condition.
     */
    private static RiteView refractionView(EntropiChamberSnapshot snapshot, ItemStack artifact, ItemStack catalyst, int xp) {
        List<String> missing = new ArrayList<>();
        if (snapshot.power < 12) missing.add("Chamber Power 12+");
        if (xp < REFRACTION_XP_COST) missing.add(REFRACTION_XP_COST + " XP levels");
        if (!catalyst.m_150930_(Items.f_42735_)) missing.add("Dragon's Breath in Catalyst slot");
        if (artifact.m_41619_()) missing.add("marked artifact in Artifact slot");
        if (!artifact.m_41619_() && !EntropiInstabilityEvents.isMarkedForUi(artifact)) missing.add("artifact must be imprinted first");
        if (!artifact.m_41619_() && !EntropiInstabilityEvents.needsRefractionForUi(artifact)) missing.add("artifact has no scar, fractures, or repair debt");
        // The pylon ring and lens bonuses add to both removal figures. At power 20 with both,
        // bonus is 56, giving 48 + 80 + 56 = 184 scar load and 80 + 200 + 56 = 336 debt.
        int bonus = (snapshot.pylonRingComplete ? 32 : 0) + (snapshot.lensFocused ? 24 : 0);
        return rite("refraction", "Refraction Recovery", REFRACTION_XP_COST + " XP levels, 1 Dragon's Breath", missing,
                "Governor Matrix (Power 12+)", "High precision rite; safer with pylon ring and focused lens.",
                "Removes up to " + (48 + snapshot.power * 4 + bonus) + " scar load, " + (80 + snapshot.power * 10 + bonus) + " repair debt, and fractures.");
    }

    /**
     * Seal cost drops one XP level per power from 30 and bottoms out at 18, so power 5 costs 25
     * and any power of 12 or more costs 18. No power threshold is checked here.
     */
    private static RiteView sealView(EntropiChamberSnapshot snapshot, ItemStack artifact, boolean hasSeal, int xp) {
        int xpCost = Math.max(18, 30 - snapshot.power);
        List<String> missing = new ArrayList<>();
        if (artifact.m_41619_()) missing.add("overcapped marked artifact in Artifact slot");
        if (!artifact.m_41619_() && !EntropiInstabilityEvents.isMarkedForUi(artifact)) missing.add("artifact must be imprinted first");
        if (!artifact.m_41619_() && !EntropiInstabilityEvents.hasSealCandidateForUi(artifact)) missing.add("one selected enchant above normal cap");
        if (!hasSeal) missing.add("Forbidden Seal in Seal slot");
        if (xp < xpCost) missing.add(xpCost + " XP levels");
        // Called even when the artifact slot is empty; an empty result falls back to the generic
        // "selected enchant" wording.
        String selected = EntropiInstabilityEvents.sealCandidateForUi(artifact);
        String target = selected.isEmpty() ? "selected enchant" : selected;
        return rite("bind_seal", "Bind Forbidden Seal", xpCost + " XP levels, 1 Forbidden Seal", missing,
                "Any contained Damper; stronger chambers lower XP cost", "+25 repair debt; seal can fracture under Limit strain.",
                "Makes " + target + " permanently legal at normal cap +1 only. It is not free Sharpness VII spam.");
    }

    /**
     * canRun is true exactly when no missing input was recorded, and the missing list is copied so
     * later changes to the caller's list do not reach the view.
     */
    private static RiteView rite(String id, String title, String cost, List<String> missing, String tier, String risk, String result) {
        return new RiteView(id, title, missing.isEmpty(), cost, List.copyOf(missing), tier, risk, result);
    }

    private static boolean hasItem(Player player, Item item) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(item)) return true;
        }
        return false;
    }

    /**
     * Lists the fifteen expected positions in a fixed order: damper, anchor, four inner ring, four
     * governor corners, four pylons, lens. nextMode only changes how empty positions are labelled.
     */
    private static List<Placement> placementsFor(Level level, BlockPos origin, boolean nextMode) {
        List<Placement> placements = new ArrayList<>();
        placements.add(placement(level, origin, PlacementRole.DAMPER, ModContent.ENTROPI_DAMPER.get(), "Damper core", nextMode));
        placements.add(placement(level, origin.m_7495_(), PlacementRole.ANCHOR, ModContent.ENTROPI_ANCHOR.get(), "Anchor directly below", nextMode));

        // Inner ring entries expect a stabilizer for display, but matches accepts any containment
        // block there.
        placements.add(placement(level, origin.m_122013_(2), PlacementRole.INNER_RING, ModContent.ENTROPI_STABILIZER.get(), "Inner ring north", nextMode));
        placements.add(placement(level, origin.m_122020_(2), PlacementRole.INNER_RING, ModContent.ENTROPI_STABILIZER.get(), "Inner ring south", nextMode));
        placements.add(placement(level, origin.m_122030_(2), PlacementRole.INNER_RING, ModContent.ENTROPI_STABILIZER.get(), "Inner ring east", nextMode));
        placements.add(placement(level, origin.m_122025_(2), PlacementRole.INNER_RING, ModContent.ENTROPI_STABILIZER.get(), "Inner ring west", nextMode));

        placements.add(placement(level, origin.m_7918_(2, 0, 2), PlacementRole.GOVERNOR_CORNER, ModContent.ENTROPI_GOVERNOR.get(), "Governor corner southeast", nextMode));
        placements.add(placement(level, origin.m_7918_(2, 0, -2), PlacementRole.GOVERNOR_CORNER, ModContent.ENTROPI_GOVERNOR.get(), "Governor corner northeast", nextMode));
        placements.add(placement(level, origin.m_7918_(-2, 0, 2), PlacementRole.GOVERNOR_CORNER, ModContent.ENTROPI_GOVERNOR.get(), "Governor corner southwest", nextMode));
        placements.add(placement(level, origin.m_7918_(-2, 0, -2), PlacementRole.GOVERNOR_CORNER, ModContent.ENTROPI_GOVERNOR.get(), "Governor corner northwest", nextMode));

        placements.add(placement(level, origin.m_122013_(4), PlacementRole.PYLON_RING, ModContent.ENTROPI_PYLON.get(), "Pylon ring north", nextMode));
        placements.add(placement(level, origin.m_122020_(4), PlacementRole.PYLON_RING, ModContent.ENTROPI_PYLON.get(), "Pylon ring south", nextMode));
        placements.add(placement(level, origin.m_122030_(4), PlacementRole.PYLON_RING, ModContent.ENTROPI_PYLON.get(), "Pylon ring east", nextMode));
        placements.add(placement(level, origin.m_122025_(4), PlacementRole.PYLON_RING, ModContent.ENTROPI_PYLON.get(), "Pylon ring west", nextMode));

        placements.add(placement(level, origin.m_6630_(3), PlacementRole.LENS, ModContent.ENTROPI_LENS.get(), "Lens three blocks above", nextMode));
        return placements;
    }

    /**
     * Picks the first unmet stage in build order, where a stage is unmet if its structure is
     * absent or power is below that stage's threshold. For example, anchored with inner ring and
     * power 10 selects the governor corners.
     */
    private static List<Placement> nextTierPlacements(Level level, BlockPos origin, boolean anchor, boolean innerRing,
            boolean governors, boolean pylons, boolean lens, int power) {
        PlacementRole role;
        if (!anchor) role = PlacementRole.ANCHOR;
        else if (!innerRing || power < 7) role = PlacementRole.INNER_RING;
        else if (!governors || power < 14) role = PlacementRole.GOVERNOR_CORNER;
        else if (!pylons || power < 22) role = PlacementRole.PYLON_RING;
        else if (!lens || power < 26) role = PlacementRole.LENS;
        else return placementsFor(level, origin, true);

        // The damper entry is always kept alongside the chosen role, so the guide shows the core
        // as a reference point.
        List<Placement> selected = new ArrayList<>();
        for (Placement placement : placementsFor(level, origin, true)) {
            if (placement.role() == PlacementRole.DAMPER || placement.role() == role) {
                selected.add(placement);
            }
        }
        return selected;
    }

    /**
     * Keeps every placement not in the CORRECT state whose role is one of those listed, preserving
     * the input order.
     */
    private static List<Placement> missingRequiredPlacements(List<Placement> placements) {
        List<Placement> missing = new ArrayList<>();
        for (Placement placement : placements) {
            if (placement.state() == PlacementState.CORRECT) continue;
            if (placement.role() == PlacementRole.DAMPER || placement.role() == PlacementRole.ANCHOR
                    || placement.role() == PlacementRole.INNER_RING || placement.role() == PlacementRole.GOVERNOR_CORNER
                    || placement.role() == PlacementRole.PYLON_RING || placement.role() == PlacementRole.LENS) {
                missing.add(placement);
            }
        }
        return missing;
    }

    /**
     * CORRECT wins first; otherwise an empty position is MISSING or, in next mode, UPGRADE, and
     * any other block there is WRONG.
     */
    private static Placement placement(Level level, BlockPos pos, PlacementRole role, Block expected, String label, boolean nextMode) {
        boolean correct = matches(level, pos, role);
        PlacementState state;
        if (correct) {
            state = PlacementState.CORRECT;
        } else if (level.m_46859_(pos)) {
            state = nextMode ? PlacementState.UPGRADE : PlacementState.MISSING;
        } else {
            state = PlacementState.WRONG;
        }
        return new Placement(pos.m_7949_(), role, expected, label, state);
    }

    /**
     * Uses the same predicates as scan, so a placement marked CORRECT agrees with the
     * corresponding scan flag.
     */
    private static boolean matches(Level level, BlockPos pos, PlacementRole role) {
        return switch (role) {
            case DAMPER -> level.m_8055_(pos).m_60713_(ModContent.ENTROPI_DAMPER.get());
            case ANCHOR -> level.m_8055_(pos).m_60713_(ModContent.ENTROPI_ANCHOR.get());
            case INNER_RING -> isContainmentBlock(level, pos);
            case GOVERNOR_CORNER -> isGovernor(level, pos);
            case PYLON_RING -> isPylon(level, pos);
            case LENS -> level.m_8055_(pos).m_60713_(ModContent.ENTROPI_LENS.get());
        };
    }

    /**
     * The block types accepted for the inner ring and the vertical lock; a block counts if it is
     * any of the five.
     */
    private static boolean isContainmentBlock(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(ModContent.ENTROPI_STABILIZER.get())
                || level.m_8055_(pos).m_60713_(ModContent.ENTROPI_GOVERNOR.get())
                || level.m_8055_(pos).m_60713_(ModContent.ENTROPI_ANCHOR.get())
                || level.m_8055_(pos).m_60713_(ModContent.ENTROPI_PYLON.get())
                || level.m_8055_(pos).m_60713_(ModContent.ENTROPI_LENS.get());
    }

    private static boolean isGovernor(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(ModContent.ENTROPI_GOVERNOR.get());
    }

    private static boolean isPylon(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(ModContent.ENTROPI_PYLON.get());
    }

    /**
     * Checks run from strongest to weakest, so the first match wins. Anchored with the pylon ring
     * at power 26 but no lens gives "Rite Array"; unanchored at power 20 gives "Apex Governor";
     * anchored at power 6 falls through to "Crude Containment".
     */
    private static String tierName(boolean anchorLock, boolean pylonRing, boolean lensLock, int power) {
        if (anchorLock && pylonRing && lensLock && power >= 26) return "Anchored Rite Array";
        if (anchorLock && pylonRing && power >= 22) return "Rite Array";
        if (anchorLock && power >= 20) return "Anchored Apex";
        if (anchorLock && power >= 14) return "Anchored Matrix";
        if (anchorLock && power >= 8) return "Anchored Ring";
        if (power >= 18) return "Apex Governor";
        if (power >= 12) return "Governor Matrix";
        if (power >= 7) return "Stabilized Ring";
        if (power >= 3) return "Crude Containment";
        return "Bare Damper";
    }

    /**
     * Uses the same stage order and thresholds as nextTierPlacements, so the target name matches
     * the positions that guide highlights.
     */
    private static String nextTierTarget(boolean anchor, boolean innerRing, boolean governors, boolean pylons, boolean lens, int power) {
        if (!anchor) return "Anchored Ring";
        if (!innerRing || power < 7) return "Stabilized Ring";
        if (!governors || power < 14) return "Anchored Matrix";
        if (!pylons || power < 22) return "Rite Array";
        if (!lens || power < 26) return "Anchored Rite Array";
        return "Complete chamber";
    }

    /**
     * Splits each stage into a structure message and a power message, so a built stage that lacks
     * power gets its own hint.
     */
    private static String nextStepText(boolean anchor, boolean innerRing, boolean governors, boolean pylons, boolean lens, int power) {
        if (!anchor) return "Place an Entropi Anchor directly under the Damper, then right-click the Anchor for rites.";
        if (!innerRing) return "Complete the inner ring: Stabilizer or stronger block two blocks north, south, east, and west.";
        if (power < 7) return "Add Stabilizers or Governors until Containment Power reaches 7 for imprinting.";
        if (!governors) return "Place Entropi Governors at the four two-block corners to unlock safer matrix tiers.";
        if (power < 14) return "Add containment blocks until Power 14 for a stronger Anchor matrix.";
        if (!pylons) return "Place four Entropi Pylons four blocks north, south, east, and west for rite-array bonuses.";
        if (power < 22) return "Raise Power to 22 to stabilize the full pylon ring.";
        if (!lens) return "Place an Entropi Lens three blocks above the Damper for focused refraction.";
        if (power < 26) return "Raise Power to 26 to complete the Anchored Rite Array.";
        return "Chamber complete. Use the Anchor rites screen to pick the exact ritual safely.";
    }

    /**
     * The scan entry is always present; the passive field needs only power, while the rite entries
     * also need the anchor.
     */
    private static List<String> availableFunctions(int power, boolean anchor, boolean pylonRing, boolean lens) {
        List<String> functions = new ArrayList<>();
        functions.add("Scan chamber and show structure guide");
        if (power >= 3) functions.add("Passive field: bleeds instability from marked gear nearby");
        if (anchor && power >= 5) functions.add("Infuse Limit Charge with Echo Shards");
        if (anchor && power >= 7) functions.add("Imprint enchanted artifacts and bind Forbidden Seals");
        if (anchor && power >= 12) functions.add("Quench instability and run Refraction Recovery");
        if (pylonRing) functions.add("Pylon ring improves charge and recovery rites");
        if (lens) functions.add("Lens focus lowers strain and improves refraction");
        return functions;
    }

    private static List<String> availableRites(int power, boolean anchor) {
        List<String> rites = new ArrayList<>();
        // Without an anchor no rites are listed at all; with one, Bind Forbidden Seal is listed at
        // any power.
        if (!anchor) return rites;
        if (power >= 7) rites.add("Imprint Artifact");
        if (power >= 5) rites.add("Infuse Limit Charge");
        if (power >= 3) rites.add("Quench Instability");
        if (power >= 12) rites.add("Refraction Recovery");
        rites.add("Bind Forbidden Seal");
        return rites;
    }

    public enum PlacementRole { DAMPER, ANCHOR, INNER_RING, GOVERNOR_CORNER, PYLON_RING, LENS }

    /**
     * UPGRADE only comes from next-mode placements, and MISSING only from current ones.
     */
    public enum PlacementState { CORRECT, MISSING, WRONG, UPGRADE }

    /**
     * One expected position with the block the guide shows for it and the state found at scan
     * time.
     */
    public record Placement(BlockPos pos, PlacementRole role, Block expectedBlock, String label, PlacementState state) {
        /**
         * Returns the expected block's display name as a Component.
         */
        public Component expectedName() {
            return expectedBlock.m_49954_();
        }
    }

    /**
     * A client-facing summary of one rite: whether it can run, its cost, its missing inputs, and
     * text for its tier, risk and outcome.
     */
    public record RiteView(String id, String title, boolean canRun, String cost, List<String> missingInputs,
                           String requiredTier, String risk, String result) {
        /**
         * Joins missing inputs with commas, or returns "None" so the screen never shows an empty
         * field.
         */
        public String missingText() {
            return missingInputs.isEmpty() ? "None" : String.join(", ", missingInputs);
        }
    }

    /**
     * The status subset of the snapshot, with its own field names, as filled by status().
     */
    public record ContainmentStatus(int power, String tier, int stabilizers, int governors, int pylons,
                                    boolean cardinalRing, boolean cornerGovernors, boolean verticalLock,
                                    boolean anchorLock, boolean pylonRing, boolean lensLock) {
    }
}
