/*
 * Runs a timed, two-stage destruction sequence around this block entity. After start, a
 * server-side tick counter drives a charge phase. A first detonation at tick 400 places a marker
 * and clears a 48-block sphere, and a final detonation at 605 clears an ellipsoid with a 400-block
 * horizontal and 192-block vertical radius, after which the engine's own block is replaced. Both
 * clearings move outward in shells through resumable scan cursors with per-tick budgets, and every
 * cursor, radius and chunk set is written to NBT. Chunks are forced ahead of the final wave and
 * released behind it. Clients count the timer locally and get the full state at start, at each
 * detonation and every 20 server ticks.
 */
package net.dorvavan.ffbox.common.blockentity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.dorvavan.ffbox.common.FFContent;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class HellstarEngineBlockEntity extends BlockEntity {

    /**
     * Timeline in ticks of the server timer: charge until 400, star expansion until 500, implosion
     * until 605, flash until 736. The progress getters divide by the spans 400, 100, 105 and 131
     * derived from these values.
     */
    public static final int FIRST_DETONATION_TICK = 400;
    public static final int FINAL_DETONATION_TICK = 605;
    public static final int STAR_EXPAND_END_TICK = 500;
    public static final int SEQUENCE_END_TICK = 736;
    public static final int AUDIO_TICKS = SEQUENCE_END_TICK;

    /**
     * The first blast grows in steps of 6 (shells ending at 6, 12, ... 48, eight in all). The
     * final wave grows in steps of 16 (16, 32, ... 400, twenty-five shells).
     */
    private static final int FIRST_BLAST_RADIUS = 48;
    private static final int FINAL_DESTRUCTION_RADIUS = 400;
    private static final int FINAL_VERTICAL_DESTRUCTION_RADIUS = 192;
    private static final int FIRST_WAVE_THICKNESS = 6;
    private static final int FINAL_WAVE_THICKNESS = 16;
    /**
     * Sentinel for finalScanY meaning "start the current column at its bottom" rather than
     * resuming partway up.
     */
    private static final int FINAL_Y_CURSOR_RESET = Integer.MIN_VALUE;

    /**
     * The first-blast cursor sweeps the whole cube around each shell, so the last shell at radius
     * 48 covers 97^3 = 912,673 positions and needs at least two ticks under the 600,000-check cap.
     */
    private static final int FIRST_BLAST_MAX_SCAN_CHECKS_PER_TICK = 600_000;
    private static final int FIRST_BLAST_MAX_DESTROYS_PER_TICK = 24_000;
    /**
     * The final scan walks a square of columns, so the 400-radius shell has 801^2 = 641,601
     * columns and takes at least 314 ticks at 2048 columns per tick.
     */
    private static final int FINAL_MAX_COLUMNS_PER_TICK = 2048;
    private static final int FINAL_MAX_BLOCK_CHECKS_PER_TICK = 350_000;
    private static final int FINAL_MAX_DESTROYS_PER_TICK = 18_000;
    /**
     * Chunks are forced 32 blocks beyond the current shell's bounds and released only once they
     * lie entirely more than 32 blocks inside the inner radius.
     */
    private static final int FINAL_CHUNK_FORCE_MARGIN_BLOCKS = 32;
    private static final int FINAL_CHUNK_RELEASE_MARGIN_BLOCKS = 32;
    private static final int MAX_CHUNK_FORCES_PER_TICK = 96;

    /**
     * Every chunk key this entity has claimed, including ones that were already forced when
     * claimed; releasing a key always removes it from here.
     */
    private final Set<Long> forcedHellstarChunks = new HashSet<>();
    /**
     * Subset of the claimed keys that were forced before this entity claimed them; these are
     * dropped from tracking but never unforced here.
     */
    private final Set<Long> preExistingForcedChunks = new HashSet<>();

    private boolean active;
    private boolean firstDetonationDone;
    private boolean finalDetonationDone;
    private boolean firstBlastDestructionComplete;
    private boolean finalDestructionComplete;
    private boolean placedStarMarker;
    /**
     * Incremented once per server tick while active, and on the client up to 936; the phase checks
     * compare against the constants above.
     */
    private int timer;

    /**
     * Initial cursor values match what resetFirstBlastCursor and resetFinalCursor produce, so a
     * fresh entity and a restarted one begin identically.
     */
    private int firstWaveRadius = FIRST_WAVE_THICKNESS;
    private int finalWaveRadius = FINAL_WAVE_THICKNESS;
    private int firstScanX = -FIRST_WAVE_THICKNESS;
    private int firstScanY = -FIRST_WAVE_THICKNESS;
    private int firstScanZ = -FIRST_WAVE_THICKNESS;
    private int finalScanX = -FINAL_WAVE_THICKNESS;
    private int finalScanY = FINAL_Y_CURSOR_RESET;
    private int finalScanZ = -FINAL_WAVE_THICKNESS;

    public HellstarEngineBlockEntity(BlockPos pos, BlockState state) {
        super(FFContent.HELLSTAR_ENGINE_BE.get(), pos, state);
    }

    /**
     * Dispatch on level.f_46443_: one branch only advances the local timer, the other casts to
     * ServerLevel and runs the full sequence.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, HellstarEngineBlockEntity engine) {
        if (level.f_46443_) {
            engine.tickClient();
            return;
        }

        engine.tickServer((ServerLevel) level);
    }

    /**
     * Refuses when already active, when there is no level, or when level.f_46443_ is set, so a
     * running sequence can't be restarted midway. Otherwise every flag, cursor and chunk set is
     * reset before the first tick.
     */
    public boolean start(Player player) {
        if (active || f_58857_ == null || f_58857_.f_46443_) {
            return false;
        }

        active = true;
        firstDetonationDone = false;
        finalDetonationDone = false;
        firstBlastDestructionComplete = false;
        finalDestructionComplete = false;
        placedStarMarker = false;
        timer = 0;
        resetFirstBlastCursor();
        resetFinalCursor();
        forcedHellstarChunks.clear();
        preExistingForcedChunks.clear();
        // An arithmetic shift by 4 gives the chunk coordinate, flooring for negatives: x = -1
        // gives chunk -1, and x = 17 gives chunk 1.
        forceAndLoadChunk((ServerLevel) f_58857_, f_58858_.m_123341_() >> 4, f_58858_.m_123343_() >> 4);

        if (player instanceof ServerPlayer serverPlayer) {
            awardHellstarAdvancement(serverPlayer);
        }

        f_58857_.m_5594_(null, f_58858_, FFContent.HELLSTAR_ENGINE_SOUND.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        // Sends the fresh active state immediately instead of waiting for the 20-tick sync.
        sync();
        return true;
    }

    /**
     * Client-side counter only; it stops at 936 and is overwritten whenever a synced tag arrives,
     * so drift between syncs is corrected every 20 server ticks.
     */
    private void tickClient() {
        if (!active || timer >= 936) {
            return;
        }

        timer++;
    }

    /**
     * Grants every remaining criterion of the advancement. It stops early when the server is null,
     * when the advancement can't be found, or when progress already reports it done.
     */
    private static void awardHellstarAdvancement(ServerPlayer player) {
        if (player.m_20194_() == null) {
            return;
        }

        Advancement advancement = player.m_20194_().m_129889_().m_136041_(
                FFContent.id("hellstar_engine_advancement")
        );
        if (advancement == null) {
            return;
        }

        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        if (progress.m_8193_()) {
            return;
        }

        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    /**
     * Each server tick runs in a fixed order: advance the timer, emit particles, fire the first
     * detonation, clear first-blast shells, fire the final detonation, clear final shells. Because
     * of this order, a detonation fired this tick starts clearing in the same tick.
     */
    private void tickServer(ServerLevel serverLevel) {
        if (!active) {
            return;
        }

        timer++;
        emitServerParticles(serverLevel);

        if (!firstDetonationDone && timer >= FIRST_DETONATION_TICK) {
            fireFirstDetonation(serverLevel);
        }

        // First-blast clearing stops for good once the final detonation fires, even if its shells
        // are unfinished; the final ellipsoid (radius 400, half-height 192) encloses the whole
        // 48-block sphere.
        if (firstDetonationDone && !firstBlastDestructionComplete && !finalDetonationDone) {
            firstBlastDestructionComplete = processFirstBlastDestruction(serverLevel);
        }

        if (!finalDetonationDone && timer >= FINAL_DETONATION_TICK) {
            fireFinalDetonation(serverLevel);
        }

        // The sequence ends when the last final shell completes, not at SEQUENCE_END_TICK. The
        // early return skips the periodic sync because finishSequence replaces this block.
        if (finalDetonationDone && !finalDestructionComplete) {
            finalDestructionComplete = processFinalDestruction(serverLevel);
            if (finalDestructionComplete) {
                finishSequence(serverLevel);
                return;
            }
        }

        // Periodic resync every 20 ticks keeps the client timer and phase flags aligned with the
        // server.
        if (timer % 20 == 0) {
            sync();
        }
    }

    /**
     * Marks the entity inactive, clears any leftover marker blocks, replaces the engine's own
     * position with Blocks.f_50016_'s default state, and then releases every claimed chunk.
     */
    private void finishSequence(ServerLevel level) {
        active = false;
        removeWhiteStarMarker(level);
        m_6596_();
        level.m_7731_(f_58858_, Blocks.f_50016_.m_49966_(), 35);
        releaseAllHellstarChunks(level);
    }

    /**
     * The explosion call and particles are visual and audible; blocks are removed separately by
     * processFirstBlastDestruction over later ticks.
     */
    private void fireFirstDetonation(ServerLevel level) {
        firstDetonationDone = true;
        double x = f_58858_.m_123341_() + 0.5D;
        double y = f_58858_.m_123342_() + 0.8D;
        double z = f_58858_.m_123343_() + 0.5D;

        level.m_255391_(
                null,
                x,
                y,
                z,
                50.0F,
                false,
                Level.ExplosionInteraction.NONE
        );

        level.m_8767_(ParticleTypes.f_123812_, x, y, z, 6, 3.0D, 3.0D, 3.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123810_, x, y + 0.8D, z, 120, 4.0D, 4.0D, 4.0D, 0.22D);
        placeWhiteStarMarker(level);
        sync();
    }

    /**
     * Sets finalDetonationDone first, which both stops first-blast clearing and starts the final
     * wave on this same tick.
     */
    private void fireFinalDetonation(ServerLevel level) {
        finalDetonationDone = true;
        double x = f_58858_.m_123341_() + 0.5D;
        double y = f_58858_.m_123342_() + 0.8D;
        double z = f_58858_.m_123343_() + 0.5D;

        level.m_255391_(
                null,
                x,
                y,
                z,
                80.0F,
                false,
                Level.ExplosionInteraction.NONE
        );

        level.m_8767_(ParticleTypes.f_123812_, x, y, z, 10, 7.0D, 5.0D, 7.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123810_, x, y + 0.6D, z, 160, 10.0D, 6.0D, 10.0D, 0.35D);
        level.m_8767_(ParticleTypes.f_123755_, x, y, z, 60, 7.0D, 4.0D, 7.0D, 0.08D);
        // The marker exists only between the two detonations.
        removeWhiteStarMarker(level);
        sync();
    }

    /**
     * Particles depend on the phase: a growing charge cloud before the first detonation, a
     * widening star between detonations, and a ring sized to the final wave afterwards.
     */
    private void emitServerParticles(ServerLevel level) {
        double x = f_58858_.m_123341_() + 0.5D;
        double y = f_58858_.m_123342_() + 0.8D;
        double z = f_58858_.m_123343_() + 0.5D;

        if (!firstDetonationDone) {
            // The charge fraction is squared for intensity. At timer 200, charge is 0.5 and
            // intensity is 3 + (int)(0.25 * 18) = 7; at 400 it reaches 21.
            float charge = Mth.m_14036_(timer / (float) FIRST_DETONATION_TICK, 0.0F, 1.0F);
            int intensity = 3 + (int) (charge * charge * 18.0F);

            if (timer % 10 == 0) {
                level.m_8767_(
                        ParticleTypes.f_123810_,
                        x,
                        y + 0.25D + charge * 1.3D,
                        z,
                        intensity,
                        0.25D + charge * 1.2D,
                        0.2D + charge * 0.8D,
                        0.25D + charge * 1.2D,
                        0.02D + charge * 0.05D
                );
            }

            // Extra burst in the last 80 ticks before detonation, on ticks 330, 340, ... 390.
            if (timer > FIRST_DETONATION_TICK - 80 && timer % 10 == 0) {
                level.m_8767_(ParticleTypes.f_123760_, x, y + 0.6D, z, 12, 1.4D, 0.7D, 1.4D, 0.16D);
            }
            return;
        }

        if (!finalDetonationDone) {
            // Star fraction over the 205 ticks between detonations. At timer 500, star = 100 / 205
            // ≈ 0.488 and radius ≈ 5.88.
            float star = Mth.m_14036_((timer - FIRST_DETONATION_TICK)
                    / (float) (FINAL_DETONATION_TICK - FIRST_DETONATION_TICK), 0.0F, 1.0F);
            double radius = 1.0D + star * 10.0D;

            if (timer % 10 == 0) {
                level.m_8767_(
                        ParticleTypes.f_123810_,
                        x,
                        y + 1.4D,
                        z,
                        24,
                        radius * 0.45D,
                        1.1D,
                        radius * 0.45D,
                        0.12D
                );
            }

            if (timer > STAR_EXPAND_END_TICK && timer % 12 == 0) {
                level.m_8767_(
                        ParticleTypes.f_123789_,
                        x,
                        y + 1.2D,
                        z,
                        18,
                        radius * 0.3D,
                        1.0D,
                        radius * 0.3D,
                        0.22D
                );
            }
            return;
        }

        // One ring every 20 ticks after the final detonation. At afterFinal = 100 the size is
        // min(400, max(finalWaveRadius, 190)), so the ring follows whichever of the real wave and
        // the 1.9-per-tick estimate is larger.
        int afterFinal = timer - FINAL_DETONATION_TICK;
        if (afterFinal < 0 || afterFinal % 20 != 0) {
            return;
        }

        double wave = Math.min((double) FINAL_DESTRUCTION_RADIUS,
                Math.max((double) finalWaveRadius, afterFinal * 1.9D));
        level.m_8767_(
                ParticleTypes.f_123813_,
                x,
                y,
                z,
                10,
                wave * 0.08D,
                wave * 0.025D + 1.0D,
                wave * 0.08D,
                0.04D
        );
    }

    /**
     * Fills seven positions: the center and six positions derived from it. Only positions that
     * pass m_60795_ or canDestroy are overwritten, so protected blocks there stay.
     * placedStarMarker makes this run once per sequence.
     */
    private void placeWhiteStarMarker(ServerLevel level) {
        if (placedStarMarker) {
            return;
        }

        BlockState starState = FFContent.EXPLODING_STAR.get().m_49966_();
        BlockPos center = starMarkerCenter();
        BlockPos[] marker = new BlockPos[] {
                center,
                center.m_7494_(),
                center.m_7495_(),
                center.m_122012_(),
                center.m_122019_(),
                center.m_122029_(),
                center.m_122024_()
        };

        for (BlockPos pos : marker) {
            BlockState current = level.m_8055_(pos);
            if (current.m_60795_() || canDestroy(current)) {
                level.m_7731_(pos, starState, 35);
            }
        }

        placedStarMarker = true;
    }

    /**
     * Clears only positions still holding EXPLODING_STAR, so other blocks placed there stay. A
     * second call, as in finishSequence, changes nothing.
     */
    private void removeWhiteStarMarker(ServerLevel level) {
        BlockPos center = starMarkerCenter();
        BlockPos[] marker = new BlockPos[] {
                center,
                center.m_7494_(),
                center.m_7495_(),
                center.m_122012_(),
                center.m_122019_(),
                center.m_122029_(),
                center.m_122024_()
        };

        for (BlockPos pos : marker) {
            if (level.m_8055_(pos).m_60713_(FFContent.EXPLODING_STAR.get())) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 35);
            }
        }
    }

    private BlockPos starMarkerCenter() {
        return f_58858_.m_7494_();
    }

    /**
     * Returns true once the 48-radius shell has been fully swept. Otherwise it sweeps the current
     * shell within budget and, when that shell completes, widens firstWaveRadius by 6 and rewinds
     * the cursor for the next tick.
     */
    private boolean processFirstBlastDestruction(ServerLevel level) {
        // Guard for a radius already past the limit, for example one read from a saved tag.
        if (firstWaveRadius > FIRST_BLAST_RADIUS) {
            return true;
        }

        int outer = Math.min(firstWaveRadius, FIRST_BLAST_RADIUS);
        // The shell is (outer - 6, outer]; the first shell has inner 0 and so covers everything
        // out to 6.
        int inner = Math.max(0, outer - FIRST_WAVE_THICKNESS);
        boolean shellComplete = processFirstShell(level, inner, outer);
        if (!shellComplete) {
            return false;
        }

        if (outer >= FIRST_BLAST_RADIUS) {
            return true;
        }

        firstWaveRadius += FIRST_WAVE_THICKNESS;
        resetFirstBlastCursorForRadius(firstWaveRadius);
        return false;
    }

    /**
     * The cursor walks x fastest, then z, then y from -outer to outer, and persists in fields
     * between ticks. A tick stops at 600,000 checks or 24,000 removals and the next tick resumes
     * at the saved cursor.
     */
    private boolean processFirstShell(ServerLevel level, int innerRadius, int outerRadius) {
        int checks = 0;
        int destroyed = 0;
        int innerSquared = innerRadius * innerRadius;
        int outerSquared = outerRadius * outerRadius;
        BlockPos.MutableBlockPos target = new BlockPos.MutableBlockPos();

        while (firstScanY <= outerRadius
                && checks < FIRST_BLAST_MAX_SCAN_CHECKS_PER_TICK
                && destroyed < FIRST_BLAST_MAX_DESTROYS_PER_TICK) {
            int dx = firstScanX;
            int dy = firstScanY;
            int dz = firstScanZ;
            checks++;

            int distanceSquared = dx * dx + dy * dy + dz * dz;
            // The outer boundary belongs to this shell and the inner boundary to the previous one,
            // so each position is handled by exactly one shell. For example, distance² 36 falls in
            // the radius-6 shell, not the radius-12 one.
            if (distanceSquared <= outerSquared && distanceSquared > innerSquared) {
                target.m_122178_(f_58858_.m_123341_() + dx, f_58858_.m_123342_() + dy, f_58858_.m_123343_() + dz);

                // The engine's own position is always skipped, so the entity keeps running during
                // the sweep.
                if (!target.equals(f_58858_)) {
                    BlockState state = level.m_8055_(target);
                    if (canDestroy(state)) {
                        level.m_7731_(target, Blocks.f_50016_.m_49966_(), 34);
                        destroyed++;
                    }
                }
            }

            // The cursor advances after every visited position, inside or outside the shell, so
            // the next tick never revisits it.
            advanceFirstBlastScan(outerRadius);
        }

        if (destroyed > 0 && timer % 10 == 0) {
            double wave = firstWaveRadius;
            level.m_8767_(
                    ParticleTypes.f_123813_,
                    f_58858_.m_123341_() + 0.5D,
                    f_58858_.m_123342_() + 0.7D,
                    f_58858_.m_123343_() + 0.5D,
                    6,
                    wave * 0.08D,
                    wave * 0.03D + 0.5D,
                    wave * 0.08D,
                    0.04D
            );
        }

        // Complete only when y has passed the top of the cube; a tick cut short by either budget
        // returns false.
        return firstScanY > outerRadius;
    }

    /**
     * Same shell stepping as the first blast, with 16-block rings. A shell waits until every chunk
     * it touches is claimed, and once it completes, chunks well behind the wave are released
     * before the radius grows.
     */
    private boolean processFinalDestruction(ServerLevel level) {
        if (finalWaveRadius > FINAL_DESTRUCTION_RADIUS) {
            return true;
        }

        int outer = Math.min(finalWaveRadius, FINAL_DESTRUCTION_RADIUS);
        int inner = Math.max(0, outer - FINAL_WAVE_THICKNESS);
        // If the chunk-forcing budget ran out, this tick does no block work; the next tick claims
        // more chunks.
        if (!ensureChunksForFinalShell(level, inner, outer)) {
            return false;
        }

        boolean shellComplete = processFinalShell(level, inner, outer);
        if (!shellComplete) {
            return false;
        }

        releaseChunksBehindFinalWave(level, inner);

        if (outer >= FINAL_DESTRUCTION_RADIUS) {
            return true;
        }

        finalWaveRadius += FINAL_WAVE_THICKNESS;
        resetFinalCursorForRadius(finalWaveRadius);
        return false;
    }

    /**
     * Walks columns (x fastest, then z) across the square around the ring, and within each column
     * walks y from bottom to top. Budgets cap columns, checks and removals per tick. A column cut
     * off partway stores its y in finalScanY and the method returns false at once, skipping the
     * particle burst.
     */
    private boolean processFinalShell(ServerLevel level, int innerRadius, int outerRadius) {
        int checks = 0;
        int destroyed = 0;
        int innerSquared = innerRadius * innerRadius;
        int outerSquared = outerRadius * outerRadius;
        BlockPos.MutableBlockPos target = new BlockPos.MutableBlockPos();

        for (int columns = 0; finalScanZ <= outerRadius
                && columns < FINAL_MAX_COLUMNS_PER_TICK
                && checks < FINAL_MAX_BLOCK_CHECKS_PER_TICK
                && destroyed < FINAL_MAX_DESTROYS_PER_TICK; columns++) {
            int dx = finalScanX;
            int dz = finalScanZ;
            int horizontalDistanceSquared = dx * dx + dz * dz;

            // The ring is tested on horizontal distance only. Each column in the ring is then
            // cleared over the ellipsoid's full height at that distance.
            if (horizontalDistanceSquared > outerSquared || horizontalDistanceSquared <= innerSquared) {
                advanceFinalScan(outerRadius);
                continue;
            }

            target.m_122178_(f_58858_.m_123341_() + dx, f_58858_.m_123342_(), f_58858_.m_123343_() + dz);
            // Columns whose position fails level.m_46749_ are passed over for this shell and are
            // not retried.
            if (!level.m_46749_(target)) {
                advanceFinalScan(outerRadius);
                continue;
            }

            int halfHeight = getFinalColumnHalfHeight(horizontalDistanceSquared);
            if (halfHeight <= 0) {
                advanceFinalScan(outerRadius);
                continue;
            }

            // Resume a column that was cut off by the per-tick budget
            int dy = finalScanY == FINAL_Y_CURSOR_RESET ? -halfHeight : finalScanY;
            // The upper clamp of halfHeight + 1 lets a cursor at the column's end skip the loop
            // and advance to the next column.
            dy = Mth.m_14045_(dy, -halfHeight, halfHeight + 1);

            for (; dy <= halfHeight
                    && checks < FINAL_MAX_BLOCK_CHECKS_PER_TICK
                    && destroyed < FINAL_MAX_DESTROYS_PER_TICK; dy++) {
                int targetY = f_58858_.m_123342_() + dy;
                // Heights outside level.m_141937_() to level.m_151558_() are skipped without
                // counting against the check budget.
                if (targetY < level.m_141937_() || targetY >= level.m_151558_()) {
                    continue;
                }

                checks++;
                target.m_122178_(f_58858_.m_123341_() + dx, targetY, f_58858_.m_123343_() + dz);
                if (target.equals(f_58858_)) {
                    continue;
                }

                BlockState state = level.m_8055_(target);
                if (canDestroy(state)) {
                    level.m_7731_(target, Blocks.f_50016_.m_49966_(), 34);
                    destroyed++;
                }
            }

            // dy past halfHeight means the column is finished. Otherwise a budget stopped it
            // midway and the cursor is saved for the next tick.
            if (dy > halfHeight) {
                advanceFinalScan(outerRadius);
            } else {
                finalScanY = dy;
                return false;
            }
        }

        if (destroyed > 0 && timer % 20 == 0) {
            double wave = finalWaveRadius;
            level.m_8767_(
                    ParticleTypes.f_123813_,
                    f_58858_.m_123341_() + 0.5D,
                    f_58858_.m_123342_() + 0.7D,
                    f_58858_.m_123343_() + 0.5D,
                    12,
                    wave * 0.08D,
                    wave * 0.025D + 1.0D,
                    wave * 0.08D,
                    0.04D
            );
        }

        // The shell is complete when the z cursor passes the far edge of the square.
        return finalScanZ > outerRadius;
    }

    /**
     * Claims every chunk whose area overlaps the ring widened by 32 blocks on each side. At most
     * 96 new chunks are claimed per tick, while already-claimed chunks are fetched again each
     * tick. Returns false if any chunk was left unclaimed.
     */
    private boolean ensureChunksForFinalShell(ServerLevel level, int innerRadius, int outerRadius) {
        forceAndLoadChunk(level, f_58858_.m_123341_() >> 4, f_58858_.m_123343_() >> 4);

        int minRadius = Math.max(0, innerRadius - FINAL_CHUNK_FORCE_MARGIN_BLOCKS);
        int maxRadius = Math.min(FINAL_DESTRUCTION_RADIUS, outerRadius + FINAL_CHUNK_FORCE_MARGIN_BLOCKS);
        int centerChunkX = f_58858_.m_123341_() >> 4;
        int centerChunkZ = f_58858_.m_123343_() >> 4;
        // Bounding box of chunks padded by 16 blocks, later filtered by chunkIntersectsAnnulus.
        // With x = 0 and maxRadius = 48, it gives floorDiv(-64, 16) = -4 to floorDiv(64, 16) = 4.
        int minChunkX = Math.floorDiv(f_58858_.m_123341_() - maxRadius - 16, 16);
        int maxChunkX = Math.floorDiv(f_58858_.m_123341_() + maxRadius + 16, 16);
        int minChunkZ = Math.floorDiv(f_58858_.m_123343_() - maxRadius - 16, 16);
        int maxChunkZ = Math.floorDiv(f_58858_.m_123343_() + maxRadius + 16, 16);
        int forcedThisTick = 0;
        boolean hitBudget = false;

        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                if (!chunkIntersectsAnnulus(chunkX, chunkZ, minRadius, maxRadius)) {
                    continue;
                }

                long key = ChunkPos.m_45589_(chunkX, chunkZ);
                if (forcedHellstarChunks.contains(key)) {
                    level.m_6325_(chunkX, chunkZ);
                    continue;
                }
                // The loop keeps going after the budget is spent so that already-claimed chunks
                // later in the box are still refreshed.
                if (forcedThisTick >= MAX_CHUNK_FORCES_PER_TICK) {
                    hitBudget = true;
                    continue;
                }

                forceAndLoadChunk(level, chunkX, chunkZ);
                forcedThisTick++;
            }
        }

        // The engine's own chunk is claimed at both the start and the end, so it is never left out
        // by the budget.
        forceAndLoadChunk(level, centerChunkX, centerChunkZ);
        return !hitBudget;
    }

    /**
     * Idempotent per key: a key already in forcedHellstarChunks is only fetched again. A new key
     * is either recorded as pre-existing or forced via m_8602_ with true. Either way it is tracked
     * and loaded.
     */
    private void forceAndLoadChunk(ServerLevel level, int chunkX, int chunkZ) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        if (forcedHellstarChunks.contains(key)) {
            level.m_6325_(chunkX, chunkZ);
            return;
        }

        // Chunks forced by something else are tracked so they are not unforced later
        if (level.m_8902_().contains(key)) {
            preExistingForcedChunks.add(key);
        } else {
            level.m_8602_(chunkX, chunkZ, true);
        }
        forcedHellstarChunks.add(key);
        level.m_6325_(chunkX, chunkZ);
    }

    /**
     * After a shell completes, releases claimed chunks that lie entirely within (inner - 32)
     * blocks of the engine horizontally. The engine's own chunk is always kept. With inner = 64,
     * chunks whose farthest corner is under 32 blocks away are released.
     */
    private void releaseChunksBehindFinalWave(ServerLevel level, int innerRadius) {
        int releaseRadius = innerRadius - FINAL_CHUNK_RELEASE_MARGIN_BLOCKS;
        if (releaseRadius <= 0) {
            return;
        }

        int centerChunkX = f_58858_.m_123341_() >> 4;
        int centerChunkZ = f_58858_.m_123343_() >> 4;
        long centerChunkKey = ChunkPos.m_45589_(centerChunkX, centerChunkZ);
        int releaseRadiusSquared = releaseRadius * releaseRadius;

        Iterator<Long> iterator = forcedHellstarChunks.iterator();
        while (iterator.hasNext()) {
            long key = iterator.next();
            if (key == centerChunkKey) {
                continue;
            }

            int chunkX = decodeChunkX(key);
            int chunkZ = decodeChunkZ(key);
            // Using the farthest corner means a chunk is released only when every column in it is
            // behind the release radius.
            if (chunkMaxDistanceSquared(chunkX, chunkZ) >= releaseRadiusSquared) {
                continue;
            }

            // Pre-existing keys are only forgotten; only chunks this entity forced itself are
            // unforced.
            if (!preExistingForcedChunks.contains(key)) {
                level.m_8602_(chunkX, chunkZ, false);
            }
            iterator.remove();
            preExistingForcedChunks.remove(key);
        }
    }

    /**
     * Drops every claim, unforcing only the chunks this entity forced, and empties both sets.
     */
    private void releaseAllHellstarChunks(ServerLevel level) {
        Iterator<Long> iterator = forcedHellstarChunks.iterator();
        while (iterator.hasNext()) {
            long key = iterator.next();
            int chunkX = decodeChunkX(key);
            int chunkZ = decodeChunkZ(key);
            if (!preExistingForcedChunks.contains(key)) {
                level.m_8602_(chunkX, chunkZ, false);
            }
            iterator.remove();
        }
        preExistingForcedChunks.clear();
    }

    /**
     * A chunk overlaps the ring when its farthest corner reaches the inner radius and its nearest
     * point is within the outer radius.
     */
    private boolean chunkIntersectsAnnulus(int chunkX, int chunkZ, int innerRadius, int outerRadius) {
        int minDistanceSquared = chunkMinDistanceSquared(chunkX, chunkZ);
        int maxDistanceSquared = chunkMaxDistanceSquared(chunkX, chunkZ);
        return maxDistanceSquared >= innerRadius * innerRadius
                && minDistanceSquared <= outerRadius * outerRadius;
    }

    /**
     * Squared horizontal distance from the engine to the nearest column of the chunk. With the
     * engine at x = z = 0, chunk (1, 0) spans x 16..31 and z 0..15, giving 16² + 0² = 256.
     */
    private int chunkMinDistanceSquared(int chunkX, int chunkZ) {
        int minX = chunkX * 16 - f_58858_.m_123341_();
        int maxX = minX + 15;
        int minZ = chunkZ * 16 - f_58858_.m_123343_();
        int maxZ = minZ + 15;

        int closestX = closestAxisDistanceToZero(minX, maxX);
        int closestZ = closestAxisDistanceToZero(minZ, maxZ);
        return closestX * closestX + closestZ * closestZ;
    }

    /**
     * Squared distance to the farthest corner. For the same chunk (1, 0): 31² + 15² = 961 + 225 =
     * 1186.
     */
    private int chunkMaxDistanceSquared(int chunkX, int chunkZ) {
        int minX = chunkX * 16 - f_58858_.m_123341_();
        int maxX = minX + 15;
        int minZ = chunkZ * 16 - f_58858_.m_123343_();
        int maxZ = minZ + 15;

        int farthestX = Math.max(Math.abs(minX), Math.abs(maxX));
        int farthestZ = Math.max(Math.abs(minZ), Math.abs(maxZ));
        return farthestX * farthestX + farthestZ * farthestZ;
    }

    /**
     * 0 when the span [min, max] contains zero, otherwise the smaller magnitude of the two ends.
     */
    private static int closestAxisDistanceToZero(int min, int max) {
        if (min <= 0 && max >= 0) {
            return 0;
        }
        return Math.min(Math.abs(min), Math.abs(max));
    }

    /**
     * Reads x from the low 32 bits and z from the high 32 bits of the key built by
     * ChunkPos.m_45589_.
     */
    private static int decodeChunkX(long chunkKey) {
        return (int) chunkKey;
    }

    private static int decodeChunkZ(long chunkKey) {
        return (int) (chunkKey >> 32);
    }

    // Half-height of an ellipsoid with the final horizontal and vertical radii
    private static int getFinalColumnHalfHeight(int horizontalDistanceSquared) {
        // Example: a horizontal distance of 200 gives normalized 0.25 and floor(192 * sqrt(0.75))
        // = 166. At the center the half-height is 192, and at 400 or beyond it is 0, which makes
        // the caller skip the column.
        double normalized = horizontalDistanceSquared / (double) (FINAL_DESTRUCTION_RADIUS * FINAL_DESTRUCTION_RADIUS);
        if (normalized >= 1.0D) {
            return 0;
        }

        // The floor of 1 keeps columns near the edge at least three blocks tall (-1..1).
        return Math.max(1,
                (int) Math.floor(FINAL_VERTICAL_DESTRUCTION_RADIUS * Math.sqrt(1.0D - normalized)));
    }

    /**
     * Y is the outermost axis, so the first blast clears each shell in horizontal layers from
     * bottom to top.
     */
    private void advanceFirstBlastScan(int bound) {
        firstScanX++;
        if (firstScanX > bound) {
            firstScanX = -bound;
            firstScanZ++;
            if (firstScanZ > bound) {
                firstScanZ = -bound;
                firstScanY++;
            }
        }
    }

    /**
     * Each new column starts from its bottom because finalScanY returns to the sentinel.
     */
    private void advanceFinalScan(int bound) {
        finalScanY = FINAL_Y_CURSOR_RESET;
        finalScanX++;
        if (finalScanX > bound) {
            finalScanX = -bound;
            finalScanZ++;
        }
    }

    private void resetFirstBlastCursor() {
        firstWaveRadius = FIRST_WAVE_THICKNESS;
        resetFirstBlastCursorForRadius(firstWaveRadius);
    }

    /**
     * The cursor starts at the cube's lowest corner for the new radius; earlier shells inside it
     * are swept again but only checked by distance.
     */
    private void resetFirstBlastCursorForRadius(int radius) {
        firstScanX = -radius;
        firstScanY = -radius;
        firstScanZ = -radius;
    }

    private void resetFinalCursor() {
        finalWaveRadius = FINAL_WAVE_THICKNESS;
        resetFinalCursorForRadius(finalWaveRadius);
    }

    private void resetFinalCursorForRadius(int radius) {
        finalScanX = -radius;
        finalScanY = FINAL_Y_CURSOR_RESET;
        finalScanZ = -radius;
    }

    /**
     * Rejects positions that pass m_60795_ as well as the engine, the star marker and a fixed set
     * of Blocks constants. The marker is left for removeWhiteStarMarker, and the engine for
     * finishSequence.
     */
    private static boolean canDestroy(BlockState state) {
        if (state.m_60795_()) {
            return false;
        }

        Block block = state.m_60734_();
        return block != FFContent.HELLSTAR_ENGINE.get()
                && block != FFContent.EXPLODING_STAR.get()
                && block != Blocks.f_50752_
                && block != Blocks.f_50272_
                && block != Blocks.f_50448_
                && block != Blocks.f_50447_
                && block != Blocks.f_50677_
                && block != Blocks.f_50375_
                && block != Blocks.f_50257_
                && block != Blocks.f_50258_;
    }

    /**
     * Marks the entity changed and notifies the level at this position with an unchanged state and
     * flag 2, which is what pushes the update packet below to clients.
     */
    private void sync() {
        if (f_58857_ == null) {
            return;
        }

        m_6596_();
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Active", active);
        tag.m_128379_("FirstDetonationDone", firstDetonationDone);
        tag.m_128379_("FinalDetonationDone", finalDetonationDone);
        tag.m_128379_("FirstBlastDestructionComplete", firstBlastDestructionComplete);
        tag.m_128379_("FinalDestructionComplete", finalDestructionComplete);
        tag.m_128379_("PlacedStarMarker", placedStarMarker);
        tag.m_128405_("Timer", timer);
        tag.m_128405_("FirstWaveRadius", firstWaveRadius);
        tag.m_128405_("FinalWaveRadius", finalWaveRadius);
        tag.m_128405_("FirstScanX", firstScanX);
        tag.m_128405_("FirstScanY", firstScanY);
        tag.m_128405_("FirstScanZ", firstScanZ);
        tag.m_128405_("FinalScanX", finalScanX);
        tag.m_128405_("FinalScanY", finalScanY);
        tag.m_128405_("FinalScanZ", finalScanZ);
        tag.m_128388_("ForcedHellstarChunks", toLongArray(forcedHellstarChunks));
        tag.m_128388_("PreExistingHellstarChunks", toLongArray(preExistingForcedChunks));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        active = tag.m_128471_("Active");
        firstDetonationDone = tag.m_128471_("FirstDetonationDone") || tag.m_128471_("DetonationStarted");
        finalDetonationDone = tag.m_128471_("FinalDetonationDone") || tag.m_128471_("DetonationStarted");
        firstBlastDestructionComplete = tag.m_128471_("FirstBlastDestructionComplete");
        finalDestructionComplete = tag.m_128471_("FinalDestructionComplete") || tag.m_128471_("DestructionComplete");
        placedStarMarker = tag.m_128471_("PlacedStarMarker");
        timer = tag.m_128451_("Timer");
        firstWaveRadius = tag.m_128441_("FirstWaveRadius") ? tag.m_128451_("FirstWaveRadius") : FIRST_WAVE_THICKNESS;
        finalWaveRadius = tag.m_128441_("FinalWaveRadius") ? tag.m_128451_("FinalWaveRadius") : FINAL_WAVE_THICKNESS;
        firstScanX = tag.m_128441_("FirstScanX") ? tag.m_128451_("FirstScanX") : -firstWaveRadius;
        firstScanY = tag.m_128441_("FirstScanY") ? tag.m_128451_("FirstScanY") : -firstWaveRadius;
        firstScanZ = tag.m_128441_("FirstScanZ") ? tag.m_128451_("FirstScanZ") : -firstWaveRadius;
        finalScanX = tag.m_128441_("FinalScanX") ? tag.m_128451_("FinalScanX")
                : tag.m_128441_("ScanX") ? tag.m_128451_("ScanX") : -finalWaveRadius;
        finalScanY = tag.m_128441_("FinalScanY") ? tag.m_128451_("FinalScanY")
                : tag.m_128441_("ScanY") ? tag.m_128451_("ScanY") : FINAL_Y_CURSOR_RESET;
        finalScanZ = tag.m_128441_("FinalScanZ") ? tag.m_128451_("FinalScanZ")
                : tag.m_128441_("ScanZ") ? tag.m_128451_("ScanZ") : -finalWaveRadius;
        // The sets are replaced, not merged, so a client receiving repeated syncs never
        // accumulates stale keys.
        forcedHellstarChunks.clear();
        preExistingForcedChunks.clear();
        for (long chunkKey : tag.m_128467_("ForcedHellstarChunks")) {
            forcedHellstarChunks.add(chunkKey);
        }
        for (long chunkKey : tag.m_128467_("PreExistingHellstarChunks")) {
            preExistingForcedChunks.add(chunkKey);
        }
    }

    private static long[] toLongArray(Set<Long> values) {
        long[] result = new long[values.size()];
        int index = 0;
        for (long value : values) {
            result[index++] = value;
        }
        return result;
    }

    @Override
    public void m_7651_() {
        if (f_58857_ instanceof ServerLevel serverLevel) {
            releaseAllHellstarChunks(serverLevel);
        }
        super.m_7651_();
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasFirstDetonated() {
        return firstDetonationDone;
    }

    public boolean hasFinalDetonated() {
        return finalDetonationDone;
    }

    public int getTimer() {
        return timer;
    }

    /**
     * The interpolated timer is divided by 400 and clamped: at timer 200 with partialTick 0.5 the
     * result is 200.5 / 400 ≈ 0.501. Returns 0 when inactive.
     */
    public float getChargeProgress(float partialTick) {
        if (!active) {
            return 0.0F;
        }

        return Mth.m_14036_((timer + partialTick) / FIRST_DETONATION_TICK, 0.0F, 1.0F);
    }

    /**
     * 0 until tick 400, then rises to 1 by tick 500. At 450 it returns 50 / 100 = 0.5.
     */
    public float getStarExpansionProgress(float partialTick) {
        if (!active) {
            return 0.0F;
        }

        return Mth.m_14036_((timer + partialTick - FIRST_DETONATION_TICK)
                / (float) (STAR_EXPAND_END_TICK - FIRST_DETONATION_TICK), 0.0F, 1.0F);
    }

    /**
     * 0 until tick 500, then rises over 105 ticks to 1 at tick 605. At 552.5 it returns 0.5.
     */
    public float getStarImplosionProgress(float partialTick) {
        if (!active) {
            return 0.0F;
        }

        return Mth.m_14036_((timer + partialTick - STAR_EXPAND_END_TICK)
                / (float) (FINAL_DETONATION_TICK - STAR_EXPAND_END_TICK), 0.0F, 1.0F);
    }

    /**
     * Rises over the 131 ticks from 605 to 736 and stays at 1 afterwards while final shells are
     * still being cleared.
     */
    public float getFinalFlashProgress(float partialTick) {
        if (!active) {
            return 0.0F;
        }

        return Mth.m_14036_((timer + partialTick - FINAL_DETONATION_TICK)
                / (float) (SEQUENCE_END_TICK - FINAL_DETONATION_TICK), 0.0F, 1.0F);
    }

    @Nullable
    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
