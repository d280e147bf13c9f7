/*
 * Places crude-oil reservoirs and volcanic lava columns into newly generated chunks of one level,
 * and answers pumps' questions about those reservoirs. New chunks enter a deduplicated queue in
 * onChunkLoad. onServerTick drains one chunk per tick and onServerStopping drains the rest, each
 * time running generateVolcanicLava and then generateOilSprings. Reservoir layout is never stored:
 * bigReservoir and normalReservoirForCell recompute the deep reservoir and the per-cell reservoirs
 * from the world seed through mix, so worldgen and findPumpReservoir agree on positions and keys.
 * Only extraction totals persist, through OilReservoirSavedData, and pumpAmountPerSecond scales
 * output by remaining oil and pump count.
 */
package net.dorvavan.frontierworks.common.world;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.dorvavan.frontierworks.common.blockentity.OilPumpBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class FrontierOilWorld {
    private static final ResourceLocation VOLCANIC_CRATER = new ResourceLocation("terralith", "volcanic_crater");
    private static final ResourceLocation VOLCANIC_PEAKS = new ResourceLocation("terralith", "volcanic_peaks");
    private static final ResourceLocation THERMAL_CRUDE_OIL = new ResourceLocation("thermal", "crude_oil");
    private static final ResourceLocation CRUSTY_CRUDE_OIL = new ResourceLocation("crusty_chunks", "crude_oil");
    private static final ResourceLocation COSMOS_CRUDE_OIL = new ResourceLocation("cosmos", "crude_oil");

    /**
     * Side of the square grid cell that holds at most one normal reservoir; normalReservoirForCell
     * keeps centres 48 blocks inside the cell edges.
     */
    private static final int OIL_CELL_SIZE = 512;
    /**
     * A cell gets a reservoir when its hash mod 100 is below this, so 28 of the 100 residues yield
     * one.
     */
    private static final int NORMAL_RESERVOIR_CHANCE_PERCENT = 28;
    /**
     * Normal radii run from 22 to 30 blocks, since positiveMod adds 0 to 8.
     */
    private static final int NORMAL_RESERVOIR_RADIUS_MIN = 22;
    private static final int NORMAL_RESERVOIR_RADIUS_RANGE = 9;
    /**
     * Finite capacity of a normal reservoir; the deep reservoir instead carries Long.MAX_VALUE and
     * the infinite flag.
     */
    private static final int NORMAL_RESERVOIR_CAPACITY_MB = 60_000_000;

    private static final int BIG_RESERVOIR_RADIUS = 78;
    /**
     * Before chunk alignment, the deep reservoir lies 5500 to 11999 blocks from the origin.
     */
    private static final int BIG_RESERVOIR_MIN_DISTANCE = 5500;
    private static final int BIG_RESERVOIR_DISTANCE_RANGE = 6500;
    /**
     * Shared centre height of every reservoir sphere, and the base of each oil column.
     */
    private static final int RESERVOIR_Y = -48;

    /**
     * Number of blocks the oil column rises above the surface heightmap in oilPillarTopY.
     */
    private static final int OIL_SURFACE_STICKOUT = 20;
    private static final int PUMP_RATE_MB_PER_SECOND = 30;
    /**
     * Only the first three pumps in a chunk add to the chunk's total rate; any further pumps split
     * that same total.
     */
    private static final int FREE_PUMPS_PER_CHUNK = 3;
    /**
     * Smallest fraction of the full rate that a fully drained reservoir still yields.
     */
    private static final double DRY_FLOOR = 0.05D;

    private static final boolean PLACE_VOLCANIC_LAVA_COLUMNS = true;
    private static final boolean PLACE_PHYSICAL_OIL_SPRINGS = true;
    private static final int WORLDGEN_CHUNKS_PER_TICK = 1;

    // New chunks are queued on load and decorated later from the server tick, or when it stops.
    private static final Deque<ChunkPos> PENDING_WORLDGEN_CHUNKS = new ArrayDeque<>();
    /**
     * Holds the long keys of the chunks now in the deque and rejects repeats, so a waiting chunk
     * is never queued twice.
     */
    private static final Set<Long> QUEUED_WORLDGEN_CHUNKS = new HashSet<>();

    private FrontierOilWorld() {
    }

    /**
     * Chunks loaded from disk are skipped, so decoration runs when a chunk is generated rather
     * than on every reload.
     */
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!event.isNewChunk() || !(event.getLevel() instanceof ServerLevel level) || !isOverworld(level)) {
            return;
        }

        enqueueDeferredWorldgen(event.getChunk().m_7697_());
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Fetches the level by the same key that isOverworld compares against, so queued positions
        // resolve in the level they came from.
        ServerLevel level = event.getServer().m_129880_(Level.f_46428_);
        if (level == null) {
            return;
        }

        int processed = 0;
        while (processed < WORLDGEN_CHUNKS_PER_TICK && !PENDING_WORLDGEN_CHUNKS.isEmpty()) {
            ChunkPos chunkPos = PENDING_WORLDGEN_CHUNKS.removeFirst();
            // The key leaves the set before decoration, so a later new-chunk load of the same
            // position can queue it again.
            QUEUED_WORLDGEN_CHUNKS.remove(chunkPos.m_45588_());

            ChunkAccess chunk = level.m_6522_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62326_, true);
            // A null chunk is dropped without counting against the per-tick budget, and the loop
            // moves on to the next entry.
            if (chunk == null) {
                continue;
            }

            generateVolcanicLava(level, chunk);
            generateOilSprings(level, chunk);
            processed++;
        }
    }

    /**
     * Chunks still queued are decorated before the levels save, so none is lost and none is
     * carried into the next world this process opens.
     */
    public static void onServerStopping(ServerStoppingEvent event) {
        // There is no per-tick budget here, so every queued chunk is handled before returning. If
        // the level is null, the loop is skipped and the queue is only cleared.
        ServerLevel level = event.getServer().m_129880_(Level.f_46428_);
        while (level != null && !PENDING_WORLDGEN_CHUNKS.isEmpty()) {
            ChunkPos chunkPos = PENDING_WORLDGEN_CHUNKS.removeFirst();
            ChunkAccess chunk = level.m_6522_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62326_, true);
            if (chunk != null) {
                generateVolcanicLava(level, chunk);
                generateOilSprings(level, chunk);
            }
        }
        // This loop never prunes the key set, so the set is emptied here together with the deque.
        PENDING_WORLDGEN_CHUNKS.clear();
        QUEUED_WORLDGEN_CHUNKS.clear();
    }

    /**
     * Adds the position only when its long key is new to QUEUED_WORLDGEN_CHUNKS, which keeps the
     * deque and the set in step.
     */
    private static void enqueueDeferredWorldgen(ChunkPos chunkPos) {
        long key = chunkPos.m_45588_();
        if (QUEUED_WORLDGEN_CHUNKS.add(key)) {
            PENDING_WORLDGEN_CHUNKS.addLast(chunkPos);
        }
    }

    /**
     * Tries three registry ids in a fixed order and returns the first fluid that is registered and
     * not Fluids.f_76191_. generateOilSprings treats f_76191_ as "no oil available".
     */
    public static Fluid crudeOilFluid() {
        Fluid fluid = ForgeRegistries.FLUIDS.getValue(THERMAL_CRUDE_OIL);
        if (fluid != null && fluid != Fluids.f_76191_) {
            return fluid;
        }

        fluid = ForgeRegistries.FLUIDS.getValue(CRUSTY_CRUDE_OIL);
        if (fluid != null && fluid != Fluids.f_76191_) {
            return fluid;
        }

        fluid = ForgeRegistries.FLUIDS.getValue(COSMOS_CRUDE_OIL);
        // The last lookup falls back to f_76191_, so callers never get null.
        return fluid == null ? Fluids.f_76191_ : fluid;
    }

    /**
     * Matches a pump's chunk to a reservoir only when the reservoir centre lies in that exact
     * chunk, checking the deep reservoir first. The cell scan reaches one cell past the chunk on
     * each side; for example, chunkX 3 gives blockX 48 and cells floorDiv(-464,512)=-1 through
     * floorDiv(576,512)=1.
     */
    public static Optional<OilReservoir> findPumpReservoir(ServerLevel level, int chunkX, int chunkZ) {
        OilReservoir big = bigReservoir(level);
        if (big.chunkX() == chunkX && big.chunkZ() == chunkZ) {
            return Optional.of(big);
        }

        int blockX = chunkX * 16;
        int blockZ = chunkZ * 16;
        int minCellX = Math.floorDiv(blockX - OIL_CELL_SIZE, OIL_CELL_SIZE);
        int maxCellX = Math.floorDiv(blockX + 16 + OIL_CELL_SIZE, OIL_CELL_SIZE);
        int minCellZ = Math.floorDiv(blockZ - OIL_CELL_SIZE, OIL_CELL_SIZE);
        int maxCellZ = Math.floorDiv(blockZ + 16 + OIL_CELL_SIZE, OIL_CELL_SIZE);

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                OilReservoir reservoir = normalReservoirForCell(level.m_7328_(), cellX, cellZ);
                if (reservoir != null && reservoir.chunkX() == chunkX && reservoir.chunkZ() == chunkZ) {
                    return Optional.of(reservoir);
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Recomputes the single deep reservoir from the world seed on every call, so the same seed
     * always gives the same centre and key.
     */
    public static OilReservoir bigReservoir(ServerLevel level) {
        long seed = mix(level.m_7328_(), 7717L, -3343L);
        // The hash mod 100000 picks the angle in steps of 2π/100000.
        double angle = (Math.floorMod(seed, 100_000L) / 100_000.0D) * Math.PI * 2.0D;
        // The hash shifted right by 17 picks the distance, 5500 plus 0 to 6499.
        int distance = BIG_RESERVOIR_MIN_DISTANCE + positiveMod(seed >>> 17, BIG_RESERVOIR_DISTANCE_RANGE);
        // Rounds the polar point to the nearest block, then snaps it to the middle of its chunk,
        // so the centre always falls inside one chunk.
        int centerX = alignToChunkCenter((int) Math.round(Math.cos(angle) * distance));
        int centerZ = alignToChunkCenter((int) Math.round(Math.sin(angle) * distance));
        return new OilReservoir("deep_reserve:" + centerX + ":" + centerZ, centerX, RESERVOIR_Y, centerZ, BIG_RESERVOIR_RADIUS, true, Long.MAX_VALUE);
    }

    /**
     * Counts every OilPumpBlockEntity among the block entities of the pump's chunk. The floor of 1
     * keeps the divisor in pumpAmountPerSecond positive even when none is found.
     */
    public static int countOilPumpsInChunk(ServerLevel level, BlockPos pumpPos) {
        LevelChunk chunk = level.m_46745_(pumpPos);
        int count = 0;
        for (BlockEntity blockEntity : chunk.m_62954_().values()) {
            if (blockEntity instanceof OilPumpBlockEntity) {
                count++;
            }
        }

        return Math.max(1, count);
    }

    /**
     * Splits the chunk rate among all of its pumps. With 5 pumps, 3 are productive, giving 90
     * mB/s; at half remaining the multiplier is 0.05+0.95*0.5=0.525, so each pump gets
     * floor(90*0.525/5)=9. The result is never below 1.
     */
    public static int pumpAmountPerSecond(ServerLevel level, OilReservoir reservoir, int pumpsInChunk) {
        int pumps = Math.max(1, pumpsInChunk);
        int productivePumps = Math.min(FREE_PUMPS_PER_CHUNK, pumps);
        double reservoirRate = PUMP_RATE_MB_PER_SECOND * productivePumps;
        double remaining = OilReservoirSavedData.get(level).remainingRatio(reservoir);
        double dryMultiplier = DRY_FLOOR + (1.0D - DRY_FLOOR) * remaining;
        return Math.max(1, (int) Math.floor(reservoirRate * dryMultiplier / pumps));
    }

    public static void recordExtraction(ServerLevel level, OilReservoir reservoir, int amountMb) {
        OilReservoirSavedData.get(level).recordExtraction(reservoir, amountMb);
    }

    /**
     * Infinite reservoirs always read 100. Finite ones round the remaining ratio and never show
     * less than 5; for example, a ratio of 0.02 reads 5.
     */
    public static int reservoirPercent(ServerLevel level, OilReservoir reservoir) {
        if (reservoir.infinite()) {
            return 100;
        }

        return Math.max(5, (int) Math.round(OilReservoirSavedData.get(level).remainingRatio(reservoir) * 100.0D));
    }

    /**
     * Takes the no-leaves motion-blocking height at x,z, raised to at least m_141937_, adds 20,
     * and caps the result at m_151558_ minus 1.
     */
    public static int oilPillarTopY(ServerLevel level, int x, int z) {
        int surfaceY = Math.max(level.m_141937_(), level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z));
        return Math.min(level.m_151558_() - 1, surfaceY + OIL_SURFACE_STICKOUT);
    }

    /**
     * Fills each column of the chunk whose biome passes isVolcanic with lava, from minY up to a
     * per-column top of 60 to 62. Only blocks that canReplaceNatural accepts are replaced.
     */
    private static void generateVolcanicLava(ServerLevel level, ChunkAccess chunk) {
        if (!PLACE_VOLCANIC_LAVA_COLUMNS) {
            return;
        }

        ChunkPos chunkPos = chunk.m_7697_();
        BlockState lava = Blocks.f_49991_.m_49966_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = Math.max(level.m_141937_() + 4, -58);

        for (int localX = 0; localX < 16; localX++) {
            int x = chunkPos.m_45604_() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int z = chunkPos.m_45605_() + localZ;
                if (!isVolcanic(level, x, z)) {
                    continue;
                }

                // The column hash mod 3 varies the top by 0 to 2; for example, a residue of 1
                // gives a top of 61.
                int topY = 60 + positiveMod(mix(level.m_7328_(), x, z), 3);
                for (int y = minY; y <= topY; y++) {
                    pos.m_122178_(x, y, z);
                    if (canReplaceNatural(chunk.m_8055_(pos))) {
                        level.m_7731_(pos, lava, 2);
                    }
                }
            }
        }
    }

    /**
     * Skips the chunk when no crude-oil fluid is registered or no reservoir reaches it, and
     * otherwise fills each reaching reservoir's part of the chunk.
     */
    private static void generateOilSprings(ServerLevel level, ChunkAccess chunk) {
        if (!PLACE_PHYSICAL_OIL_SPRINGS) {
            return;
        }

        Fluid crudeOil = crudeOilFluid();
        if (crudeOil == Fluids.f_76191_) {
            return;
        }

        List<OilReservoir> reservoirs = reservoirsIntersectingChunk(level, chunk.m_7697_());
        if (reservoirs.isEmpty()) {
            return;
        }

        // Turns the fluid's state into the block state that gets placed.
        BlockState oil = crudeOil.m_76145_().m_76188_();
        for (OilReservoir reservoir : reservoirs) {
            generateOilReservoir(level, chunk, reservoir, oil);
        }
    }

    /**
     * Collects the deep reservoir and any normal reservoirs whose circle, widened by 2 blocks,
     * touches the chunk's footprint. Scanning one cell past each side is enough, because a normal
     * radius of at most 30 plus 2 stays within the 48-block margin of its cell.
     */
    private static List<OilReservoir> reservoirsIntersectingChunk(ServerLevel level, ChunkPos chunkPos) {
        List<OilReservoir> reservoirs = new ArrayList<>();

        OilReservoir big = bigReservoir(level);
        if (chunkIntersectsCircle(chunkPos, big.centerX(), big.centerZ(), big.radius() + 2)) {
            reservoirs.add(big);
        }

        int minX = chunkPos.m_45604_();
        int maxX = chunkPos.m_45608_();
        int minZ = chunkPos.m_45605_();
        int maxZ = chunkPos.m_45609_();

        int minCellX = Math.floorDiv(minX - OIL_CELL_SIZE, OIL_CELL_SIZE);
        int maxCellX = Math.floorDiv(maxX + OIL_CELL_SIZE, OIL_CELL_SIZE);
        int minCellZ = Math.floorDiv(minZ - OIL_CELL_SIZE, OIL_CELL_SIZE);
        int maxCellZ = Math.floorDiv(maxZ + OIL_CELL_SIZE, OIL_CELL_SIZE);

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                OilReservoir reservoir = normalReservoirForCell(level.m_7328_(), cellX, cellZ);
                if (reservoir != null && chunkIntersectsCircle(chunkPos, reservoir.centerX(), reservoir.centerZ(), reservoir.radius() + 2)) {
                    reservoirs.add(reservoir);
                }
            }
        }

        return reservoirs;
    }

    /**
     * Writes two shapes for one reservoir, clipped to this chunk. The first is a sphere around the
     * centre. The second is a vertical column from the centre height up to oilPillarTopY, placed
     * only where the centre column lies in this chunk. The infinite reservoir gets a 3x3 column
     * (pillarRadius 1), and normal ones get a single column.
     */
    private static void generateOilReservoir(ServerLevel level, ChunkAccess chunk, OilReservoir reservoir, BlockState oil) {
        ChunkPos chunkPos = chunk.m_7697_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // For radius 22 at y -48 the sphere spans y -70 to -26, with the bottom raised to 4 above
        // m_141937_ when that is higher.
        int minY = Math.max(level.m_141937_() + 4, reservoir.centerY() - reservoir.radius());
        int maxSphereY = Math.min(level.m_151558_() - 1, reservoir.centerY() + reservoir.radius());
        int pillarRadius = reservoir.infinite() ? 1 : 0;
        int sphereRadiusSq = reservoir.radius() * reservoir.radius();

        for (int localX = 0; localX < 16; localX++) {
            int x = chunkPos.m_45604_() + localX;
            int dx = x - reservoir.centerX();
            for (int localZ = 0; localZ < 16; localZ++) {
                int z = chunkPos.m_45605_() + localZ;
                int dz = z - reservoir.centerZ();
                int horizontalDistSq = dx * dx + dz * dz;
                boolean inPillar = Math.abs(dx) <= pillarRadius && Math.abs(dz) <= pillarRadius;

                // The horizontal test skips whole columns outside the circle before the per-y
                // sphere test runs.
                if (horizontalDistSq <= sphereRadiusSq) {
                    for (int y = minY; y <= maxSphereY; y++) {
                        int dy = y - reservoir.centerY();
                        if (horizontalDistSq + dy * dy <= sphereRadiusSq) {
                            setOilIfNatural(level, chunk, pos.m_122178_(x, y, z), oil);
                        }
                    }
                }

                if (inPillar) {
                    int topY = oilPillarTopY(level, x, z);
                    for (int y = reservoir.centerY(); y <= topY; y++) {
                        setOilIfNatural(level, chunk, pos.m_122178_(x, y, z), oil);
                    }
                }
            }
        }
    }

    /**
     * Reads the current block from the chunk but writes through the level, and places oil only
     * where canReplaceNatural allows.
     */
    private static void setOilIfNatural(ServerLevel level, ChunkAccess chunk, BlockPos pos, BlockState oil) {
        if (canReplaceNatural(chunk.m_8055_(pos))) {
            level.m_7731_(pos, oil, 2);
        }
    }

    /**
     * Samples the biome at y 64 of the column and compares its registry id with the two volcanic
     * ids.
     */
    private static boolean isVolcanic(ServerLevel level, int x, int z) {
        ResourceLocation biome = level.m_9598_().m_175515_(Registries.f_256952_)
                .m_7981_(level.m_204166_(new BlockPos(x, 64, z)).m_203334_());
        return VOLCANIC_CRATER.equals(biome) || VOLCANIC_PEAKS.equals(biome);
    }

    private static boolean isOverworld(ServerLevel level) {
        return level.m_46472_().equals(Level.f_46428_);
    }

    /**
     * A state is replaceable when m_60795_ is true, when it carries either of two block tags, or
     * when it is one of four specific blocks.
     */
    private static boolean canReplaceNatural(BlockState state) {
        return state.m_60795_()
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_204336_(BlockTags.f_144274_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_49992_)
                || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_49990_);
    }

    /**
     * Clamps the circle centre into the chunk's block bounds to get the nearest point, then
     * compares squared distances. For example, with a chunk spanning 0 to 15, a centre at x 40 and
     * radius 24, the nearest x is 15 and 25² = 625 > 576, so the result is false.
     */
    private static boolean chunkIntersectsCircle(ChunkPos chunkPos, int centerX, int centerZ, int radius) {
        int minX = chunkPos.m_45604_();
        int maxX = chunkPos.m_45608_();
        int minZ = chunkPos.m_45605_();
        int maxZ = chunkPos.m_45609_();

        int nearestX = Math.max(minX, Math.min(centerX, maxX));
        int nearestZ = Math.max(minZ, Math.min(centerZ, maxZ));
        int dx = nearestX - centerX;
        int dz = nearestZ - centerZ;
        return dx * dx + dz * dz <= radius * radius;
    }

    private static OilReservoir normalReservoirForCell(long seed, int cellX, int cellZ) {
        long mixed = mix(seed, cellX, cellZ);
        // Residues 0 to 27 keep the cell, and residues 28 to 99 return null.
        if (positiveMod(mixed, 100) >= NORMAL_RESERVOIR_CHANCE_PERCENT) {
            return null;
        }

        int cellMinX = cellX * OIL_CELL_SIZE;
        int cellMinZ = cellZ * OIL_CELL_SIZE;
        // Different right shifts of the one hash pick x, z and radius. Offsets run 0 to 415, so a
        // centre sits 48 to 463 blocks into its cell; for example, cell 1 gives 560 to 975.
        int centerX = cellMinX + 48 + positiveMod(mixed >>> 8, OIL_CELL_SIZE - 96);
        int centerZ = cellMinZ + 48 + positiveMod(mixed >>> 25, OIL_CELL_SIZE - 96);
        int radius = NORMAL_RESERVOIR_RADIUS_MIN + positiveMod(mixed >>> 41, NORMAL_RESERVOIR_RADIUS_RANGE);
        // The key is built from the centre, so recomputing the same cell rebuilds the key under
        // which its extraction is saved.
        String key = "spring:" + centerX + ":" + centerZ;
        return new OilReservoir(key, centerX, RESERVOIR_Y, centerZ, radius, false, NORMAL_RESERVOIR_CAPACITY_MB);
    }

    /**
     * Snaps a value to the middle of its 16-block chunk, rounding toward negative: 100 becomes 104
     * and -37 becomes -40.
     */
    private static int alignToChunkCenter(int value) {
        return Math.floorDiv(value, 16) * 16 + 8;
    }

    /**
     * floorMod keeps the result in 0 to mod-1 even for negative hashes.
     */
    private static int positiveMod(long value, int mod) {
        return (int) Math.floorMod(value, (long) mod);
    }

    // Deterministic hash of the seed and two coordinates.
    private static long mix(long seed, long first, long second) {
        long hash = seed ^ 0x9e3779b97f4a7c15L;
        hash ^= first * 0xbf58476d1ce4e5b9L;
        hash = Long.rotateLeft(hash, 27);
        hash ^= second * 0x94d049bb133111ebL;
        hash ^= hash >>> 30;
        hash *= 0xbf58476d1ce4e5b9L;
        hash ^= hash >>> 27;
        hash *= 0x94d049bb133111ebL;
        hash ^= hash >>> 31;
        return hash;
    }
}
