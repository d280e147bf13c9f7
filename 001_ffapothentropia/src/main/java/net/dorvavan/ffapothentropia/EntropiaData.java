/*
 * Assigns each block id a signed entropi value and uses those values to read the structures built
 * around an enchanting table. scanTable adds up the values of the blocks ringing the table. It
 * then asks telescopeField how much a telescope standing above the table cancels. When that
 * reduction is positive, it calls requestTelescopeFlux to pull energy from the telescope's
 * eight-emitter ring, from the core eleven blocks higher and from the beam emitter above the core.
 * telescopeField builds its shield from three layers of checks: the fixed tower stack, the ring's
 * stored energy and the core's charge, stability and four stabilizer assemblies. The records
 * returned are snapshots, and TelescopeField turns its snapshot into a reduction percent, an
 * interception chance and a beam scale.
 */
package net.dorvavan.ffapothentropia;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.dorvavan.ffapothentropia.common.block.EntropiRingEmitterBlock;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiBeamEmitterBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiCoreBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiRingEmitterBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiTelescopeBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class EntropiaData {
    /**
     * Maps a full id string such as "apotheosis:hellshelf" to its value: positive values add
     * entropi and negative ones damp it. It is declared above the static block at the end of the
     * class, so the map exists before that block's add calls run. It is read only through
     * blockValue.
     */
    private static final Map<String, Integer> BLOCK_VALUES = new LinkedHashMap<>();
    /**
     * Upper bound of the meter shown to players; any raw entropi above it is reported separately
     * by overload.
     */
    public static final int METER_MAX = 100;
    public static final int LOAD_MAX = 480;
    /**
     * Eight ring emitter positions on the telescope's own level: the corners and edge midpoints of
     * a 5x5 square centred on it. The ring counts as formed only when all eight hold an emitter,
     * and flux draws drain them in this array order.
     */
    public static final int[][] TELESCOPE_RING_OFFSETS = {
            { 0, 0, -2 }, { 2, 0, -2 }, { 2, 0, 0 }, { 2, 0, 2 },
            { 0, 0, 2 }, { -2, 0, 2 }, { -2, 0, 0 }, { -2, 0, -2 }
    };
    /**
     * Four stabilizer positions seven blocks from the core along +X, -X, +Z and -Z, at the core's
     * height. Each position's X and Z offsets also decide which plane its 3x3 assembly lies in.
     */
    public static final int[][] CORE_STABILIZER_OFFSETS = {
            { 7, 0, 0 }, { -7, 0, 0 }, { 0, 0, 7 }, { 0, 0, -7 }
    };
    /**
     * Tower heights measured up from the telescope: anchor at 1, damper at 2, lens at 5 and core
     * at 11. Heights 3-4 and 6-10 must pass the clear-shape checks in isBaseRelayGapClear and
     * isCoreRelayGapClear.
     */
    public static final int CORE_TOWER_TELESCOPE_Y = 0;
    public static final int CORE_TOWER_ANCHOR_Y = 1;
    public static final int CORE_TOWER_DAMPER_Y = 2;
    public static final int CORE_TOWER_LENS_Y = 5;
    public static final int CORE_TOWER_CORE_Y = 11;
    /**
     * The beam emitter sits five above the core, which is sixteen above the telescope.
     */
    public static final int CORE_TOWER_BEAM_EMITTER_ABOVE_CORE_Y = 5;
    public static final int CORE_VISUAL_RADIUS = 2;
    public static final int CORE_STABILIZER_GAP_FROM_CORE_EDGE = 4;
    /**
     * Shield caps for each tier: the base stack alone reaches at most 15, base plus ring at most
     * 25, and the total at most 99. ringShield can therefore add at most 25 - 15 = 10.
     */
    public static final int BASE_TELESCOPE_SHIELD_CAP = 15;
    public static final int TELESCOPE_RING_SHIELD_CAP = 25;
    public static final int CORE_SHIELD_CAP = 99;

    private EntropiaData() {}

    /**
     * Uses put, so adding an id a second time replaces its earlier value.
     */
    private static void add(String id, int value) {
        BLOCK_VALUES.put(id, value);
    }

    /**
     * Looks for an exact id first and falls back to substring rules on the lowercased path only
     * when there is no match. For example, "minecraft:sculk" gives its listed 8, an unlisted
     * "x:goblin_head" gives 4 and an unlisted "x:sculk_vein" gives 6. The head/skull rule is
     * tested first, so a path containing both words gives 4. A null id gives 0, and the fallback
     * never produces a negative value.
     */
    public static int blockValue(ResourceLocation id) {
        if (id == null) {
            return 0;
        }

        String key = id.toString();
        Integer exact = BLOCK_VALUES.get(key);
        if (exact != null) {
            return exact;
        }

        // Unlisted heads/skulls and sculk blocks still carry a small amount of entropi
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        if (path.contains("_skull") || path.contains("_head")) {
            return 4;
        }
        if (path.contains("sculk")) {
            return 6;
        }
        return 0;
    }

    /**
     * Returns true for every non-zero value, so damping blocks with negative values count as known
     * as well.
     */
    public static boolean isKnownBlock(ResourceLocation id) {
        return blockValue(id) != 0;
    }

    public static int clampMeter(int value) {
        return Math.max(0, Math.min(METER_MAX, value));
    }

    public static int clampLoad(int value) {
        return Math.max(0, Math.min(LOAD_MAX, value));
    }

    /**
     * Shows raw entropi clamped to 0..100; for example, raw 130 shows as 100 and overload(130)
     * gives 30.
     */
    public static int meterValue(int rawEntropi) {
        return clampMeter(rawEntropi);
    }

    public static int overload(int rawEntropi) {
        return Math.max(0, rawEntropi - METER_MAX);
    }

    /**
     * Samples 32 blocks: the 16 columns on the edge of the 5x5 square around the table, each at
     * the table's level and one above. The 3x3 interior is never read.
     */
    public static Scan scanTable(Level level, BlockPos tablePos) {
        int rawEntropi = 0;
        int positiveEntropi = 0;
        int dampedEntropi = 0;
        // Stays "" when no sampled block has a positive value.
        String strongest = "";
        int strongestValue = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                // Keeps only offsets whose larger axis distance is exactly 2, which is the outer
                // edge of the 5x5 square.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != 2) {
                    continue;
                }
                for (int dy = 0; dy <= 1; dy++) {
                    cursor.m_122178_(tablePos.m_123341_() + dx, tablePos.m_123342_() + dy, tablePos.m_123343_() + dz);
                    ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(cursor).m_60734_());
                    int value = blockValue(id);
                    rawEntropi += value;
                    if (value > 0) {
                        positiveEntropi += value;
                        // Uses a strict comparison, so on a tie the block found first keeps the
                        // title; the search order is dx, then dz, then dy.
                        if (value > strongestValue) {
                            strongestValue = value;
                            strongest = id.toString();
                        }
                    } else if (value < 0) {
                        dampedEntropi += -value;
                    }
                }
            }
        }

        // Example: positive 100 and damping 20 give raw 80. A shield of 30 then gives a reduction
        // of 100*30/100 = 30, which leaves raw 50 and damping 50 and requests 1000 + 30*250 =
        // 8,500 flux.
        TelescopeField field = telescopeField(level, tablePos);
        if (field.active && rawEntropi > 0 && positiveEntropi > 0) {
            int fieldReduction = field.entropiReductionFor(positiveEntropi, rawEntropi);
            rawEntropi -= fieldReduction;
            dampedEntropi += fieldReduction;
            // Energy is drawn only when level.m_5776_() is false and the reduction is positive, so
            // a scan on that side changes emitter and core energy as well as reading it.
            if (!level.m_5776_() && fieldReduction > 0) {
                requestTelescopeFlux(level, tablePos, 1000 + fieldReduction * 250);
            }
        }

        // Raw entropi can be negative when dampers outweigh positive blocks; it is floored to zero
        // before the meter is computed.
        rawEntropi = Math.max(0, rawEntropi);
        return new Scan(rawEntropi, meterValue(rawEntropi), positiveEntropi, dampedEntropi, strongest);
    }

    /**
     * Returns EMPTY, whose active flag is false, when there is no level or position or no
     * telescope with a clear line above the table. Otherwise the result is always active, even if
     * every shield layer adds zero.
     */
    public static TelescopeField telescopeField(Level level, BlockPos tablePos) {
        if (level == null || tablePos == null) {
            return TelescopeField.EMPTY;
        }

        BlockPos telescopePos = findTelescopeAbove(level, tablePos);
        if (telescopePos == null) {
            return TelescopeField.EMPTY;
        }

        // Node power starts at 12. Every mod-namespace block with a negative value inside the
        // 9x6x9 box around the telescope (y from -2 to +3) adds up to 36. For example, the anchor
        // at +1 adds 20 and the damper at +2 adds 36.
        int nodePower = 12;
        int nodeCount = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -2; dy <= 3; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }

                    cursor.m_122178_(telescopePos.m_123341_() + dx, telescopePos.m_123342_() + dy, telescopePos.m_123343_() + dz);
                    ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(cursor).m_60734_());
                    int value = blockValue(id);
                    // Skips non-negative blocks and any id outside the "ffapothentropia"
                    // namespace, so apotheosis rectifiers, amethyst and the kubejs damper never
                    // count as nodes.
                    if (value >= 0 || !isEntropiContainmentId(id)) {
                        continue;
                    }

                    nodePower += Math.min(36, -value);
                    nodeCount++;
                }
            }
        }

        int quantaOffset = 0;
        int arcanaOffset = 0;
        int lastRingDraw = 0;
        // The offsets and the last ring draw stay zero when the telescope position has no
        // telescope block entity.
        BlockEntity blockEntity = level.m_7702_(telescopePos);
        if (blockEntity instanceof EntropiTelescopeBlockEntity telescope) {
            quantaOffset = telescope.quantaOffset();
            arcanaOffset = telescope.arcanaOffset();
            lastRingDraw = telescope.lastRingFluxDraw();
        }

        RingState ring = collectRingState(level, telescopePos);
        CoreState core = collectCoreState(level, telescopePos);
        int baseShield = baseTelescopeShield(level, telescopePos);
        // Example: a full base stack gives 15 and a ring at 73% adds 7, so the lower tier is
        // min(25, 22) = 22. Charge 500, stability 80 and four big emitters add 30 through
        // coreShield, for a total shield of 52. When the ring is not formed, the base shield
        // passes through unchanged.
        int ringShield = ring.formed ? ringShield(ring.energyStored, ring.energyCapacity) : 0;
        int lowerTierShield = ring.formed ? Math.min(TELESCOPE_RING_SHIELD_CAP, baseShield + ringShield) : baseShield;
        int coreShield = core.active ? coreShield(lowerTierShield, core.charge, core.stability, core.bigEmitterCount) : 0;
        int shield = Math.max(0, Math.min(CORE_SHIELD_CAP, lowerTierShield + coreShield));
        // The CoreState energy totals are not carried into the field. piercerFluxDraw always
        // arrives as 0, because collectCoreState sets it that way.
        return new TelescopeField(
                true,
                telescopePos,
                tablePos.m_7949_(),
                shield,
                nodePower,
                nodeCount,
                quantaOffset,
                arcanaOffset,
                ring.formed,
                ring.emitterCount,
                ring.energyStored,
                ring.energyCapacity,
                ring.reservePercent,
                ringShield,
                lastRingDraw,
                core.present,
                core.active,
                core.piercing,
                core.corePos,
                core.piercerPos,
                core.emitterCount,
                core.bigEmitterCount,
                core.reservePercent,
                core.charge,
                core.chargeCap,
                core.stability,
                core.precisionBonus,
                core.lastFluxDraw,
                core.piercerPresent,
                core.piercerReserve,
                core.piercerFluxDraw
        );
    }

    /**
     * Draws from three sources in this order: ring emitters, core stabilizers, then the beam
     * emitter. Each source has its own cap, so the total can reach 2.5 times requestedFlux. It
     * returns 0 when level.m_5776_() is true, when the request is not positive, when no telescope
     * entity is found, or when canDrawRingFlux refuses the current game time.
     */
    public static int requestTelescopeFlux(Level level, BlockPos tablePos, int requestedFlux) {
        if (level == null || tablePos == null || level.m_5776_() || requestedFlux <= 0) {
            return 0;
        }

        BlockPos telescopePos = findTelescopeAbove(level, tablePos);
        if (telescopePos == null) {
            return 0;
        }

        BlockEntity blockEntity = level.m_7702_(telescopePos);
        if (!(blockEntity instanceof EntropiTelescopeBlockEntity telescope)) {
            return 0;
        }

        long gameTime = level.m_46467_();
        if (!telescope.canDrawRingFlux(gameTime)) {
            return 0;
        }

        RingState ring = collectRingState(level, telescopePos);
        int extracted = 0;
        if (ring.formed && ring.energyStored > 0) {
            // Caps the ring's share at 1,000,000 plus 12,000 per reserve percent; at 50% that is
            // 1,600,000. A request of 8,500 is passed on whole.
            int remaining = Math.min(requestedFlux, 1_000_000 + ring.reservePercent * 12_000);
            for (int[] offset : TELESCOPE_RING_OFFSETS) {
                if (remaining <= 0) {
                    break;
                }
                BlockPos emitterPos = telescopePos.m_7918_(offset[0], offset[1], offset[2]);
                BlockEntity emitterBlockEntity = level.m_7702_(emitterPos);
                // Only the block entity is checked here; emitters earlier in
                // TELESCOPE_RING_OFFSETS are drained before later ones are asked.
                if (emitterBlockEntity instanceof EntropiRingEmitterBlockEntity emitter) {
                    int part = emitter.extractForField(remaining, false);
                    extracted += part;
                    remaining -= part;
                }
            }
        }

        CoreState core = collectCoreState(level, telescopePos);
        if (core.active) {
            // The core may supply at most half the request; an 8,500 request allows at most 4,250,
            // and the precision bonus raises only the upper bound.
            extracted += drawCoreFlux(level, core.corePos, Math.min(requestedFlux / 2, 120_000 + core.reservePercent * 8_000 + core.precisionBonus * 10_000));
        }
        if (core.piercing) {
            extracted += drawCorePiercerFlux(level, core.corePos, Math.min(requestedFlux, 240_000 + core.piercerReserve * 18_000 + core.precisionBonus * 25_000));
        }

        // The total is recorded even when it is zero, along with the game time used in the
        // canDrawRingFlux check.
        telescope.recordRingFluxDraw(extracted, gameTime);
        return extracted;
    }

    /**
     * Requires a core block at corePos and a complete relay stack down to the telescope. Otherwise
     * it returns EMPTY and valid is false.
     */
    public static CoreFrame coreFrame(Level level, BlockPos corePos) {
        if (level == null || corePos == null || !level.m_8055_(corePos).m_60713_(ModContent.ENTROPI_CORE.get())) {
            return CoreFrame.EMPTY;
        }

        BlockPos telescopePos = findTelescopeBelow(level, corePos);
        if (telescopePos == null) {
            return CoreFrame.EMPTY;
        }

        int emitterCount = 0;
        int bigEmitterCount = 0;
        long energyStored = 0L;
        long energyCapacity = 0L;
        for (int[] offset : CORE_STABILIZER_OFFSETS) {
            BlockPos emitterPos = corePos.m_7918_(offset[0], offset[1], offset[2]);
            // A completed assembly adds to bigEmitterCount. Separately, any stabilizer that
            // collectCoreEmitterStats reports as present adds to emitterCount and to the energy
            // sums.
            if (isCompletedCoreEmitterAssembly(level, emitterPos, offset[0], offset[2])) {
                bigEmitterCount++;
            }

            CoreEmitterStats stats = collectCoreEmitterStats(level, emitterPos, offset[0], offset[2]);
            if (stats.present) {
                emitterCount++;
                energyStored += Math.max(0, stats.energyStored);
                energyCapacity += Math.max(0, stats.energyCapacity);
            }
        }

        int reservePercent = reservePercent(energyStored, energyCapacity);
        BlockPos piercerPos = findBeamEmitterAbove(level, corePos);
        int piercerEnergy = 0;
        int piercerCapacity = 0;
        if (piercerPos != null) {
            BlockEntity piercerBlockEntity = level.m_7702_(piercerPos);
            if (piercerBlockEntity instanceof EntropiBeamEmitterBlockEntity piercer) {
                piercerEnergy = piercer.energyStored();
                piercerCapacity = piercer.energyCapacity();
            }
        }
        // Multiplies in long so that a large stored value times 100 cannot overflow int. The
        // result is clamped to 0..100.
        int piercerReserve = piercerCapacity <= 0 ? 0 : Math.max(0, Math.min(100, (int) ((long) piercerEnergy * 100L / (long) piercerCapacity)));
        // The charge cap starts at 200 and rises 200 per completed assembly, so four assemblies
        // give 1,000. The clamp holds it between 200 and 1,000.
        int chargeCap = Math.max(200, Math.min(1_000, 200 + bigEmitterCount * 200));
        // The frame is valid only when all four stabilizer positions report an emitter. When there
        // is no beam emitter, piercerPos is BlockPos.f_121853_, so callers must check
        // piercerPresent instead.
        return new CoreFrame(emitterCount >= CORE_STABILIZER_OFFSETS.length, telescopePos, emitterCount, bigEmitterCount, saturatedEnergy(energyStored), saturatedEnergy(energyCapacity), reservePercent, chargeCap, piercerPos != null, piercerPos == null ? BlockPos.f_121853_ : piercerPos, piercerEnergy, piercerCapacity, piercerReserve);
    }

    /**
     * Caps the request at 3,000,000 plus 16,000 per reserve percent. It then drains the four
     * stabilizer positions in array order, passing each one whatever is left.
     */
    public static int drawCoreFlux(Level level, BlockPos corePos, int requestedFlux) {
        if (level == null || corePos == null || level.m_5776_() || requestedFlux <= 0) {
            return 0;
        }

        CoreFrame frame = coreFrame(level, corePos);
        if (!frame.valid || frame.energyStored <= 0) {
            return 0;
        }

        int remaining = Math.min(requestedFlux, 3_000_000 + frame.reservePercent * 16_000);
        int extracted = 0;
        for (int[] offset : CORE_STABILIZER_OFFSETS) {
            if (remaining <= 0) {
                break;
            }
            BlockPos emitterPos = corePos.m_7918_(offset[0], offset[1], offset[2]);
            int drawn = drawCoreEmitterFlux(level, emitterPos, offset[0], offset[2], remaining);
            extracted += drawn;
            remaining -= drawn;
        }
        return extracted;
    }

    /**
     * Counts the same completed assemblies as coreFrame's bigEmitterCount but skips the
     * relay-stack check, so it works for a core with no tower under it.
     */
    public static int coreEmitterAssemblyCount(Level level, BlockPos corePos) {
        if (level == null || corePos == null || !level.m_8055_(corePos).m_60713_(ModContent.ENTROPI_CORE.get())) {
            return 0;
        }

        int count = 0;
        for (int[] offset : CORE_STABILIZER_OFFSETS) {
            BlockPos emitterPos = corePos.m_7918_(offset[0], offset[1], offset[2]);
            if (isCompletedCoreEmitterAssembly(level, emitterPos, offset[0], offset[2])) {
                count++;
            }
        }
        return count;
    }

    public static int coreChargeCap(Level level, BlockPos corePos) {
        if (level == null || corePos == null || !level.m_8055_(corePos).m_60713_(ModContent.ENTROPI_CORE.get())) {
            return 0;
        }
        // Uses the same formula as coreFrame: with two completed assemblies, 200 + 2*200 = 600.
        return Math.max(200, Math.min(1_000, 200 + coreEmitterAssemblyCount(level, corePos) * 200));
    }

    /**
     * An assembly counts as complete when a formed emitter is found anywhere in the 3x3 plane
     * around emitterPos. Failing that, the centre must be a ring emitter block and all nine
     * positions of the plane must be ring emitter blocks. A non-zero X offset selects the Y-Z
     * plane; otherwise the X-Y plane is used.
     */
    public static boolean isCompletedCoreEmitterAssembly(Level level, BlockPos emitterPos, int offsetX, int offsetZ) {
        if (level == null || emitterPos == null) {
            return false;
        }

        BlockPos formedPos = findFormedCoreEmitter(level, emitterPos, offsetX, offsetZ);
        if (formedPos != null) {
            return true;
        }

        if (!level.m_8055_(emitterPos).m_60713_(ModContent.ENTROPI_RING_EMITTER.get())) {
            return false;
        }

        return offsetX != 0
                ? isFullCoreEmitterPlaneX(level, emitterPos)
                : isFullCoreEmitterPlaneZ(level, emitterPos);
    }

    /**
     * Trusts the block state's FORMED property when the state has it. When the property is missing
     * or false, it falls back to the block entity's formed().
     */
    private static boolean isFormedEmitterAssembly(Level level, BlockPos emitterPos) {
        BlockState state = level.m_8055_(emitterPos);
        if (state.m_60713_(ModContent.ENTROPI_RING_EMITTER.get())
                && state.m_61138_(EntropiRingEmitterBlock.FORMED)
                && state.m_61143_(EntropiRingEmitterBlock.FORMED)) {
            return true;
        }

        BlockEntity blockEntity = level.m_7702_(emitterPos);
        return blockEntity instanceof EntropiRingEmitterBlockEntity emitter && emitter.formed();
    }

    /**
     * Checks the expected centre first and then scans the 3x3 plane lying across the core's axis.
     * It returns the first formed emitter found, rows ordered by height from -1 upward.
     */
    private static BlockPos findFormedCoreEmitter(Level level, BlockPos expectedPos, int offsetX, int offsetZ) {
        if (level == null || expectedPos == null) {
            return null;
        }

        if (isFormedEmitterAssembly(level, expectedPos)) {
            return expectedPos;
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int primary = -1; primary <= 1; primary++) {
            for (int secondary = -1; secondary <= 1; secondary++) {
                if (offsetX != 0) {
                    cursor.m_122178_(expectedPos.m_123341_(), expectedPos.m_123342_() + primary, expectedPos.m_123343_() + secondary);
                } else {
                    cursor.m_122178_(expectedPos.m_123341_() + secondary, expectedPos.m_123342_() + primary, expectedPos.m_123343_());
                }

                if (isFormedEmitterAssembly(level, cursor)) {
                    // The cursor is reused on every pass, so the result is taken from it through
                    // m_7949_ instead of handing out the mutable cursor itself.
                    return cursor.m_7949_();
                }
            }
        }

        return null;
    }

    /**
     * All nine blocks in the Y-Z plane at the centre's X must be ring emitters; the first miss
     * returns false.
     */
    private static boolean isFullCoreEmitterPlaneX(Level level, BlockPos center) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = -1; y <= 1; y++) {
            for (int z = -1; z <= 1; z++) {
                cursor.m_122178_(center.m_123341_(), center.m_123342_() + y, center.m_123343_() + z);
                if (!level.m_8055_(cursor).m_60713_(ModContent.ENTROPI_RING_EMITTER.get())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This is the X-Y counterpart for stabilizers on the Z axis; the first miss in the nine
     * positions returns false.
     */
    private static boolean isFullCoreEmitterPlaneZ(Level level, BlockPos center) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                cursor.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_());
                if (!level.m_8055_(cursor).m_60713_(ModContent.ENTROPI_RING_EMITTER.get())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles three cases. A formed emitter reports its own energy, with capacity raised to at
     * least 576,000,000. A lone unformed emitter reports its own figures. A full unformed plane
     * sums all nine block entities, saturated to int.
     */
    private static CoreEmitterStats collectCoreEmitterStats(Level level, BlockPos emitterPos, int offsetX, int offsetZ) {
        if (level == null || emitterPos == null) {
            return CoreEmitterStats.EMPTY;
        }

        BlockPos formedPos = findFormedCoreEmitter(level, emitterPos, offsetX, offsetZ);
        if (formedPos != null) {
            BlockEntity center = level.m_7702_(formedPos);
            if (center instanceof EntropiRingEmitterBlockEntity emitter) {
                return new CoreEmitterStats(true, emitter.energyStored(), Math.max(emitter.energyCapacity(), 576_000_000));
            }
            // A formed position without an emitter block entity still counts as present, with zero
            // energy.
            return new CoreEmitterStats(true, 0, 576_000_000);
        }

        if (!level.m_8055_(emitterPos).m_60713_(ModContent.ENTROPI_RING_EMITTER.get())) {
            return CoreEmitterStats.EMPTY;
        }

        // findFormedCoreEmitter has already returned null here, so the result depends on the
        // full-plane test alone.
        if (!isCompletedCoreEmitterAssembly(level, emitterPos, offsetX, offsetZ)) {
            BlockEntity blockEntity = level.m_7702_(emitterPos);
            if (blockEntity instanceof EntropiRingEmitterBlockEntity emitter) {
                return new CoreEmitterStats(true, emitter.energyStored(), emitter.energyCapacity());
            }
            return CoreEmitterStats.EMPTY;
        }

        long energyStored = 0L;
        long energyCapacity = 0L;
        int found = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int primary = -1; primary <= 1; primary++) {
            for (int secondary = -1; secondary <= 1; secondary++) {
                if (offsetX != 0) {
                    cursor.m_122178_(emitterPos.m_123341_(), emitterPos.m_123342_() + primary, emitterPos.m_123343_() + secondary);
                } else {
                    cursor.m_122178_(emitterPos.m_123341_() + secondary, emitterPos.m_123342_() + primary, emitterPos.m_123343_());
                }

                BlockEntity blockEntity = level.m_7702_(cursor);
                if (blockEntity instanceof EntropiRingEmitterBlockEntity emitter) {
                    found++;
                    energyStored += Math.max(0, emitter.energyStored());
                    energyCapacity += Math.max(0, emitter.energyCapacity());
                }
            }
        }

        // A plane made of emitter blocks that has no emitter block entities reports nothing.
        if (found <= 0) {
            return CoreEmitterStats.EMPTY;
        }
        return new CoreEmitterStats(true, saturatedEnergy(energyStored), saturatedEnergy(energyCapacity));
    }

    /**
     * Mirrors collectCoreEmitterStats: it drains the formed centre, a lone emitter, or the nine
     * plane members in scan order until maxFlux is used up.
     */
    private static int drawCoreEmitterFlux(Level level, BlockPos emitterPos, int offsetX, int offsetZ, int maxFlux) {
        if (maxFlux <= 0 || level == null || emitterPos == null) {
            return 0;
        }

        BlockPos formedPos = findFormedCoreEmitter(level, emitterPos, offsetX, offsetZ);
        if (formedPos != null) {
            BlockEntity center = level.m_7702_(formedPos);
            if (center instanceof EntropiRingEmitterBlockEntity emitter) {
                return emitter.extractForField(maxFlux, false);
            }
            return 0;
        }

        if (!level.m_8055_(emitterPos).m_60713_(ModContent.ENTROPI_RING_EMITTER.get())) {
            return 0;
        }

        if (!isCompletedCoreEmitterAssembly(level, emitterPos, offsetX, offsetZ)) {
            BlockEntity blockEntity = level.m_7702_(emitterPos);
            if (blockEntity instanceof EntropiRingEmitterBlockEntity emitter) {
                return emitter.extractForField(maxFlux, false);
            }
            return 0;
        }

        int remaining = maxFlux;
        int extracted = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int primary = -1; primary <= 1; primary++) {
            for (int secondary = -1; secondary <= 1; secondary++) {
                if (remaining <= 0) {
                    return extracted;
                }
                if (offsetX != 0) {
                    cursor.m_122178_(emitterPos.m_123341_(), emitterPos.m_123342_() + primary, emitterPos.m_123343_() + secondary);
                } else {
                    cursor.m_122178_(emitterPos.m_123341_() + secondary, emitterPos.m_123342_() + primary, emitterPos.m_123343_());
                }

                BlockEntity blockEntity = level.m_7702_(cursor);
                if (!(blockEntity instanceof EntropiRingEmitterBlockEntity emitter)) {
                    continue;
                }

                int drawn = emitter.extractForField(remaining, false);
                extracted += drawn;
                remaining -= drawn;
            }
        }
        return extracted;
    }

    /**
     * Needs a valid frame with a charged beam emitter. The request is capped at 8,000,000 plus
     * 40,000 per piercer reserve percent.
     */
    public static int drawCorePiercerFlux(Level level, BlockPos corePos, int requestedFlux) {
        if (level == null || corePos == null || level.m_5776_() || requestedFlux <= 0) {
            return 0;
        }

        CoreFrame frame = coreFrame(level, corePos);
        if (!frame.valid || !frame.piercerPresent || frame.piercerEnergyStored <= 0) {
            return 0;
        }

        BlockEntity blockEntity = level.m_7702_(frame.piercerPos);
        if (!(blockEntity instanceof EntropiBeamEmitterBlockEntity piercer)) {
            return 0;
        }

        return piercer.extractForPierce(Math.min(requestedFlux, 8_000_000 + frame.piercerReservePercent * 40_000), false);
    }

    /**
     * An offset counts only when it holds both the ring emitter block and its block entity. The
     * ring is formed when all eight count. The reserve percent is computed from the long sums
     * before they are saturated to int.
     */
    private static RingState collectRingState(Level level, BlockPos telescopePos) {
        int emitterCount = 0;
        long energyStored = 0L;
        long energyCapacity = 0L;
        for (int[] offset : TELESCOPE_RING_OFFSETS) {
            BlockPos emitterPos = telescopePos.m_7918_(offset[0], offset[1], offset[2]);
            if (!level.m_8055_(emitterPos).m_60713_(ModContent.ENTROPI_RING_EMITTER.get())) {
                continue;
            }
            BlockEntity blockEntity = level.m_7702_(emitterPos);
            if (!(blockEntity instanceof EntropiRingEmitterBlockEntity emitter)) {
                continue;
            }
            emitterCount++;
            energyStored += Math.max(0, emitter.energyStored());
            energyCapacity += Math.max(0, emitter.energyCapacity());
        }
        return new RingState(emitterCount >= TELESCOPE_RING_OFFSETS.length, emitterCount, saturatedEnergy(energyStored), saturatedEnergy(energyCapacity), reservePercent(energyStored, energyCapacity));
    }

    /**
     * Reports the core as present whenever findCoreAbove finds it, even when the frame is invalid;
     * active and piercing then stay false.
     */
    private static CoreState collectCoreState(Level level, BlockPos telescopePos) {
        BlockPos corePos = findCoreAbove(level, telescopePos);
        if (corePos == null) {
            return CoreState.EMPTY;
        }
        CoreFrame frame = coreFrame(level, corePos);
        int charge = 0;
        int stability = 0;
        int lastFluxDraw = 0;
        BlockEntity blockEntity = level.m_7702_(corePos);
        if (blockEntity instanceof EntropiCoreBlockEntity core) {
            charge = core.charge();
            stability = core.stability();
            lastFluxDraw = core.lastFluxDraw();
        }
        // Active needs a valid frame, charge of at least 160 and stability of at least 35.
        // Piercing also needs a beam emitter with reserve of at least 2%, charge of at least 220
        // and stability of at least 45.
        boolean active = frame.valid && charge >= 160 && stability >= 35;
        boolean piercing = active && frame.piercerPresent && frame.piercerReservePercent >= 2 && charge >= 220 && stability >= 45;
        // Example: stability 60, charge 440 and piercer reserve 50 give 5 + 4 + 2 = 11. The clamp
        // keeps precision in 0..16, and it is 0 unless the core is piercing.
        int precision = piercing ? Math.max(0, Math.min(16, stability / 12 + charge / 110 + frame.piercerReservePercent / 25)) : 0;
        return new CoreState(true, active, piercing, corePos, frame.piercerPos, frame.emitterCount, frame.bigEmitterCount, frame.energyStored, frame.energyCapacity, frame.reservePercent, charge, frame.chargeCap, stability, precision, lastFluxDraw, frame.piercerPresent, frame.piercerReservePercent, 0);
    }

    /**
     * Anchor 4, damper 5, clear gap 2 and lens 4 add up to exactly the cap of 15. Each part is
     * checked on its own, so a partial stack still earns its share.
     */
    private static int baseTelescopeShield(Level level, BlockPos telescopePos) {
        if (level == null || telescopePos == null) {
            return 0;
        }

        int shield = 0;
        if (level.m_8055_(telescopePos.m_6630_(CORE_TOWER_ANCHOR_Y)).m_60713_(ModContent.ENTROPI_ANCHOR.get())) {
            shield += 4;
        }
        if (level.m_8055_(telescopePos.m_6630_(CORE_TOWER_DAMPER_Y)).m_60713_(ModContent.ENTROPI_DAMPER.get())) {
            shield += 5;
        }
        if (isBaseRelayGapClear(level, telescopePos)) {
            shield += 2;
        }
        if (level.m_8055_(telescopePos.m_6630_(CORE_TOWER_LENS_Y)).m_60713_(ModContent.ENTROPI_LENS.get())) {
            shield += 4;
        }
        return Math.max(0, Math.min(BASE_TELESCOPE_SHIELD_CAP, shield));
    }

    /**
     * Checks heights 3 and 4 above the telescope, between the damper and the lens.
     */
    private static boolean isBaseRelayGapClear(Level level, BlockPos telescopePos) {
        for (int y = CORE_TOWER_DAMPER_Y + 1; y < CORE_TOWER_LENS_Y; y++) {
            BlockPos gapPos = telescopePos.m_6630_(y);
            if (!level.m_8055_(gapPos).m_60812_(level, gapPos).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each ten reserve percent adds one point, capped at 10; for example, 95% gives 9.
     */
    private static int ringShield(int energyStored, int energyCapacity) {
        if (energyStored <= 0 || energyCapacity <= 0) {
            return 0;
        }
        int reservePercent = Math.max(0, Math.min(100, (int) ((long) energyStored * 100L / (long) energyCapacity)));
        return Math.max(0, Math.min(TELESCOPE_RING_SHIELD_CAP - BASE_TELESCOPE_SHIELD_CAP, reservePercent / 10));
    }

    /**
     * Takes the lower of the assembly percent (20 plus 20 per big emitter) and the charge percent
     * (charge/10), then scales it by stability. The result is that share of the room left under
     * 99. Example: lower tier 22, charge 500, stability 80 and four big emitters give min(100,
     * 50)*80/100 = 40%, and 77*40/100 = 30.
     */
    private static int coreShield(int lowerTierShield, int charge, int stability, int bigEmitterCount) {
        if (charge <= 0 || stability <= 0) {
            return 0;
        }
        int assemblyPercent = Math.max(0, Math.min(100, 20 + bigEmitterCount * 20));
        int chargePercent = Math.max(0, Math.min(100, charge * 100 / 1_000));
        int stabilityPercent = Math.max(0, Math.min(100, stability));
        int effectiveCorePercent = Math.min(assemblyPercent, chargePercent) * stabilityPercent / 100;
        // Subtracting the lower tier here keeps lowerTierShield + coreShield within
        // CORE_SHIELD_CAP.
        int maxCoreBonus = Math.max(0, CORE_SHIELD_CAP - Math.max(0, Math.min(CORE_SHIELD_CAP, lowerTierShield)));
        return Math.max(0, Math.min(maxCoreBonus, maxCoreBonus * effectiveCorePercent / 100));
    }

    /**
     * Searches from one to eight blocks below for an enchanting table with a clear line to the
     * telescope; the nearest such table wins. This is the reverse of findTelescopeAbove.
     */
    public static BlockPos findTableBelow(Level level, BlockPos telescopePos) {
        if (level == null || telescopePos == null) {
            return null;
        }
        for (int dy = 1; dy <= 8; dy++) {
            BlockPos pos = telescopePos.m_6625_(dy);
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(pos).m_60734_());
            if ("minecraft:enchanting_table".equals(id.toString()) && hasClearBeamLine(level, pos, telescopePos)) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * Looks only at exactly eleven blocks above. A core there is accepted only when the whole
     * relay stack and its gaps check out.
     */
    public static BlockPos findCoreAbove(Level level, BlockPos telescopePos) {
        if (level == null || telescopePos == null) {
            return null;
        }

        BlockPos corePos = telescopePos.m_6630_(CORE_TOWER_CORE_Y);
        if (!level.m_8055_(corePos).m_60713_(ModContent.ENTROPI_CORE.get())) {
            return null;
        }
        if (!isRelayStackBelowCore(level, corePos)) {
            return null;
        }
        return corePos.m_7949_();
    }

    /**
     * The telescope position returned here has already been checked by isRelayStackBelowCore,
     * which requires a telescope block eleven below the core.
     */
    public static BlockPos findTelescopeBelow(Level level, BlockPos corePos) {
        if (level == null || corePos == null) {
            return null;
        }

        if (!level.m_8055_(corePos).m_60713_(ModContent.ENTROPI_CORE.get())) {
            return null;
        }
        if (!isRelayStackBelowCore(level, corePos)) {
            return null;
        }

        return corePos.m_6625_(CORE_TOWER_CORE_Y).m_7949_();
    }

    /**
     * The beam emitter must be exactly five above the core, and the four positions between them
     * must pass the clear-line test.
     */
    public static BlockPos findBeamEmitterAbove(Level level, BlockPos corePos) {
        if (level == null || corePos == null) {
            return null;
        }

        BlockPos piercerPos = corePos.m_6630_(CORE_TOWER_BEAM_EMITTER_ABOVE_CORE_Y);
        if (!level.m_8055_(piercerPos).m_60713_(ModContent.ENTROPI_BEAM_EMITTER.get())) {
            return null;
        }
        if (!hasClearBeamLine(level, corePos, piercerPos)) {
            return null;
        }
        return piercerPos.m_7949_();
    }

    /**
     * Checks the lens, damper, anchor and telescope at their fixed depths below the core, and then
     * the empty gaps between them.
     */
    public static boolean isRelayStackBelowCore(Level level, BlockPos corePos) {
        if (level == null || corePos == null) {
            return false;
        }

        return level.m_8055_(corePos.m_6625_(CORE_TOWER_CORE_Y - CORE_TOWER_LENS_Y)).m_60713_(ModContent.ENTROPI_LENS.get())
                && level.m_8055_(corePos.m_6625_(CORE_TOWER_CORE_Y - CORE_TOWER_DAMPER_Y)).m_60713_(ModContent.ENTROPI_DAMPER.get())
                && level.m_8055_(corePos.m_6625_(CORE_TOWER_CORE_Y - CORE_TOWER_ANCHOR_Y)).m_60713_(ModContent.ENTROPI_ANCHOR.get())
                && level.m_8055_(corePos.m_6625_(CORE_TOWER_CORE_Y - CORE_TOWER_TELESCOPE_Y)).m_60713_(ModContent.ENTROPI_TELESCOPE.get())
                && isCoreRelayGapClear(level, corePos);
    }

    /**
     * With dy from 1 to 11, heights 10 down to 0 are visited. After skipping 5, 2, 1 and 0, the
     * gap test applies to heights 10, 9, 8, 7, 6, 4 and 3.
     */
    private static boolean isCoreRelayGapClear(Level level, BlockPos corePos) {
        for (int dy = 1; dy <= CORE_TOWER_CORE_Y; dy++) {
            int y = CORE_TOWER_CORE_Y - dy;
            if (y == CORE_TOWER_LENS_Y || y == CORE_TOWER_DAMPER_Y || y == CORE_TOWER_ANCHOR_Y || y == CORE_TOWER_TELESCOPE_Y) {
                continue;
            }
            BlockPos gapPos = corePos.m_6625_(dy);
            if (!level.m_8055_(gapPos).m_60812_(level, gapPos).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the lowest telescope within eight blocks above the table that has a clear line down
     * to it. A telescope whose line is blocked is passed over and the search continues upward.
     */
    private static BlockPos findTelescopeAbove(Level level, BlockPos tablePos) {
        for (int dy = 1; dy <= 8; dy++) {
            BlockPos pos = tablePos.m_6630_(dy);
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(pos).m_60734_());
            if ("ffapothentropia:entropi_telescope".equals(id.toString()) && hasClearBeamLine(level, tablePos, pos)) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * Tests only the positions strictly between the two heights, in the lower structure's X/Z
     * column. Adjacent structures leave an empty range and pass.
     */
    private static boolean hasClearBeamLine(Level level, BlockPos lowerStructure, BlockPos upperStructure) {
        int minY = Math.min(lowerStructure.m_123342_(), upperStructure.m_123342_()) + 1;
        int maxY = Math.max(lowerStructure.m_123342_(), upperStructure.m_123342_()) - 1;
        for (int y = minY; y <= maxY; y++) {
            BlockPos pos = new BlockPos(lowerStructure.m_123341_(), y, lowerStructure.m_123343_());
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches on namespace alone, so any mod block with a negative table value counts as a
     * containment node.
     */
    private static boolean isEntropiContainmentId(ResourceLocation id) {
        return id != null && "ffapothentropia".equals(id.m_135827_());
    }

    /**
     * Returns 0 when either amount is not positive. Stored energy above capacity still reads as
     * 100.
     */
    private static int reservePercent(long energyStored, long energyCapacity) {
        if (energyCapacity <= 0L || energyStored <= 0L) {
            return 0;
        }
        return Math.max(0, Math.min(100, (int) (energyStored * 100L / energyCapacity)));
    }

    /**
     * Example: four assemblies at 576,000,000 each sum to 2,304,000,000, which is returned as
     * Integer.MAX_VALUE.
     */
    private static int saturatedEnergy(long value) {
        if (value <= 0L) {
            return 0;
        }
        return value >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }

    static {
        // Apotheosis shelves add entropi. Higher-tier shelves carry larger values, and the sculk
        // shelves the largest.
        add("apotheosis:beeshelf", 3);
        add("apotheosis:melonshelf", 3);
        add("apotheosis:stoneshelf", 4);
        add("apotheosis:hellshelf", 8);
        add("apotheosis:glowing_hellshelf", 11);
        add("apotheosis:blazing_hellshelf", 15);
        add("apotheosis:seashelf", 5);
        add("apotheosis:crystal_seashelf", 8);
        add("apotheosis:heart_seashelf", 10);
        add("apotheosis:dormant_deepshelf", 12);
        add("apotheosis:deepshelf", 18);
        add("apotheosis:soul_touched_deepshelf", 23);
        add("apotheosis:echoing_deepshelf", 28);
        add("apotheosis:endshelf", 20);
        add("apotheosis:pearl_endshelf", 25);
        add("apotheosis:draconic_endshelf", 35);
        add("apotheosis:soul_touched_sculkshelf", 32);
        add("apotheosis:echoing_sculkshelf", 42);
        add("apotheosis:treasure_shelf", 12);
        add("apotheosis:filtering_shelf", 8);
        add("apotheosis:sightshelf", 6);
        add("apotheosis:sightshelf_t2", 9);

        // Vanilla sculk blocks and mob heads are listed exactly; both wall and floor variants get
        // the same value.
        add("minecraft:sculk", 8);
        add("minecraft:sculk_catalyst", 22);
        add("minecraft:sculk_shrieker", 28);
        add("minecraft:sculk_sensor", 14);
        add("minecraft:calibrated_sculk_sensor", 18);
        add("minecraft:wither_skeleton_skull", 22);
        add("minecraft:wither_skeleton_wall_skull", 22);
        add("minecraft:dragon_head", 30);
        add("minecraft:dragon_wall_head", 30);
        add("minecraft:player_head", 10);
        add("minecraft:player_wall_head", 10);
        add("minecraft:skeleton_skull", 8);
        add("minecraft:skeleton_wall_skull", 8);
        add("minecraft:zombie_head", 6);
        add("minecraft:zombie_wall_head", 6);
        add("minecraft:creeper_head", 8);
        add("minecraft:creeper_wall_head", 8);
        add("minecraft:piglin_head", 9);
        add("minecraft:piglin_wall_head", 9);

        // Negative entries damp a scan. Of these, only the ffapothentropia entries also add node
        // power in telescopeField.
        add("apotheosis:rectifier", -8);
        add("apotheosis:rectifier_t2", -14);
        add("apotheosis:rectifier_t3", -22);
        add("minecraft:amethyst_cluster", -3);
        add("minecraft:amethyst_block", -4);
        add("minecraft:budding_amethyst", -7);
        add("minecraft:crying_obsidian", -3);

        add("ffapothentropia:entropi_damper", -36);
        add("ffapothentropia:entropi_stabilizer", -18);
        add("ffapothentropia:entropi_governor", -28);
        add("ffapothentropia:entropi_anchor", -20);
        add("ffapothentropia:entropi_pylon", -22);
        add("ffapothentropia:entropi_lens", -12);
        add("ffapothentropia:entropi_telescope", -12);
        add("ffapothentropia:entropi_core", -32);
        add("ffapothentropia:entropi_beam_emitter", -8);
        // This id damps scans like the mod's damper but never counts as a containment node,
        // because its namespace differs.
        add("kubejs:entropia_damper", -36);
    }

    /**
     * value is raw entropi after the telescope reduction, floored at zero; meter is that value
     * clamped to 100; damping includes the field reduction.
     */
    public record Scan(int value, int meter, int positive, int damping, String strongest) {
    }

    /**
     * The energy figures are saturated int sums over the eight ring emitters.
     */
    private record RingState(boolean formed, int emitterCount, int energyStored, int energyCapacity, int reservePercent) {
    }

    /**
     * Describes the core's surroundings. valid needs all four stabilizers. piercerPos is
     * meaningful only when piercerPresent is true.
     */
    public record CoreFrame(
            boolean valid,
            BlockPos telescopePos,
            int emitterCount,
            int bigEmitterCount,
            int energyStored,
            int energyCapacity,
            int reservePercent,
            int chargeCap,
            boolean piercerPresent,
            BlockPos piercerPos,
            int piercerEnergyStored,
            int piercerEnergyCapacity,
            int piercerReservePercent
    ) {
        /**
         * Returned when the core block or its relay stack is missing; every count and flag is zero
         * or false.
         */
        public static final CoreFrame EMPTY = new CoreFrame(false, BlockPos.f_121853_, 0, 0, 0, 0, 0, 0, false, BlockPos.f_121853_, 0, 0, 0);
    }

    /**
     * present is true when an emitter or assembly was found at a stabilizer position, even if its
     * energy is zero.
     */
    private record CoreEmitterStats(boolean present, int energyStored, int energyCapacity) {
        private static final CoreEmitterStats EMPTY = new CoreEmitterStats(false, 0, 0);
    }

    /**
     * An internal snapshot that feeds telescopeField; active and piercing carry the thresholds set
     * in collectCoreState.
     */
    private record CoreState(
            boolean present,
            boolean active,
            boolean piercing,
            BlockPos corePos,
            BlockPos piercerPos,
            int emitterCount,
            int bigEmitterCount,
            int energyStored,
            int energyCapacity,
            int reservePercent,
            int charge,
            int chargeCap,
            int stability,
            int precisionBonus,
            int lastFluxDraw,
            boolean piercerPresent,
            int piercerReserve,
            int piercerFluxDraw
    ) {
        /**
         * Used when no core with a complete relay stack sits above the telescope.
         */
        private static final CoreState EMPTY = new CoreState(
                false,
                false,
                false,
                BlockPos.f_121853_,
                BlockPos.f_121853_,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                false,
                0,
                0
        );
    }

    /**
     * The full field reading; shield already lies in 0..99, and the ring and core fields are zero
     * when their structures are missing.
     */
    public record TelescopeField(
            boolean active,
            BlockPos telescopePos,
            BlockPos tablePos,
            int shield,
            int nodePower,
            int nodeCount,
            int quantaOffset,
            int arcanaOffset,
            boolean ringFormed,
            int ringEmitterCount,
            int ringEnergyStored,
            int ringEnergyCapacity,
            int ringReserve,
            int ringShield,
            int ringFluxDraw,
            boolean corePresent,
            boolean coreActive,
            boolean corePiercing,
            BlockPos corePos,
            BlockPos piercerPos,
            int coreEmitterCount,
            int coreBigEmitterCount,
            int coreReserve,
            int coreCharge,
            int coreChargeCap,
            int coreStability,
            int corePrecision,
            int coreFluxDraw,
            boolean piercerPresent,
            int piercerReserve,
            int piercerFluxDraw
    ) {
        /**
         * active is false, so the reduction, the interception chance and the poweredRing check all
         * come out zero or false.
         */
        public static final TelescopeField EMPTY = new TelescopeField(false, BlockPos.f_121853_, BlockPos.f_121853_, 0, 0, 0, 0, 0, false, 0, 0, 0, 0, 0, 0, false, false, false, BlockPos.f_121853_, BlockPos.f_121853_, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, 0);

        /**
         * Cancels a share of the positive entropi equal to the shield percent, but never more than
         * the raw total. Example: positive 60, raw 10 and shield 40 give 24, which is capped to
         * 10.
         */
        public int entropiReductionFor(int positiveEntropi, int rawEntropi) {
            if (!active || positiveEntropi <= 0 || rawEntropi <= 0) {
                return 0;
            }

            int reduction = Math.max(0, positiveEntropi * maxReductionPercent() / 100);
            return Math.max(0, Math.min(rawEntropi, reduction));
        }

        /**
         * The ceiling rises by tier: 38 for the base stack, 72 with a ring, 92 with an active core
         * and 98 when piercing. Example with a ring only: shield 22 and reserve 73 give 8 + 11 +
         * 18 = 37. The result is 0 when the field is inactive or the shield is 0, and at least 5
         * otherwise.
         */
        public int strikeInterceptionChance() {
            if (!active || shield <= 0) {
                return 0;
            }

            int maxChance = corePiercing ? 98 : coreActive ? 92 : ringFormed ? 72 : 38;
            int coreBonus = coreActive ? coreStability / 5 + coreBigEmitterCount * 4 : 0;
            int pierceBonus = corePiercing ? 5 + piercerReserve / 12 : 0;
            return Math.max(5, Math.min(maxChance, 8 + shield / 2 + (ringFormed ? ringReserve / 4 : 0) + coreBonus + pierceBonus));
        }

        /**
         * Re-clamps to 0..99 so that fields built with a shield outside that range still give a
         * valid percent.
         */
        public int maxReductionPercent() {
            return Math.max(0, Math.min(CORE_SHIELD_CAP, shield));
        }

        /**
         * Example: ring reserve 73 and a ring draw of 500,000 give 1 + 0.54 + min(0.30, 0.5) =
         * 1.84. An active core adds at least 0.18 more, and piercing adds at least 0.22 more.
         */
        public float beamScale() {
            float scale = 1.0F;
            if (ringFormed) {
                scale += ringReserve / 135.0F + Math.min(0.30F, ringFluxDraw / 1_000_000.0F);
            }
            if (coreActive) {
                scale += 0.18F + coreCharge / 2_400.0F + Math.min(0.34F, coreFluxDraw / 1_600_000.0F);
            }
            if (corePiercing) {
                scale += 0.22F + piercerReserve / 260.0F;
            }
            return scale;
        }

        /**
         * A ring counts as powered only when it is formed and holds some energy.
         */
        public boolean poweredRing() {
            return ringFormed && ringEnergyStored > 0;
        }
    }
}
