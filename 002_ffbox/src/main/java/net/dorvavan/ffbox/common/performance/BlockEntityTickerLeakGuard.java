/*
 * At the start of each server level tick, reads the level's active and pending block-entity ticker
 * lists through reflection. It prunes entries that report themselves removed, but only once a list
 * reaches its size threshold. Removal counts and peak sizes are gathered per dimension and logged
 * at most once per reporting window. Both fields are resolved once when the class loads, and if
 * either lookup fails the handler returns early on every tick.
 */
package net.dorvavan.ffbox.common.performance;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/** Removes block-entity tickers that report themselves as removed once a level's ticker lists grow large. */
public final class BlockEntityTickerLeakGuard {

    public static final BlockEntityTickerLeakGuard INSTANCE = new BlockEntityTickerLeakGuard();

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int PENDING_BATCH_THRESHOLD = 128;
    private static final int ACTIVE_BATCH_THRESHOLD = 8192;
    private static final long REPORT_INTERVAL_NANOS = 60_000_000_000L;

    /**
     * The runtime name is tried before the development name, so the same code finds the field in
     * either environment.
     */
    private static final Field ACTIVE_TICKERS = findLevelField("f_151512_", "blockEntityTickers");
    private static final Field PENDING_TICKERS = findLevelField("f_151503_", "pendingBlockEntityTickers");

    /**
     * Keyed by dimension id string, so each dimension keeps its own totals and report timer.
     */
    private final Map<String, CleanupStats> statsByLevel = new HashMap<>();

    private BlockEntityTickerLeakGuard() {
    }

    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        // Running only in the START phase on the server side means pruning happens before that
        // tick's work on these lists.
        if (event.phase != TickEvent.Phase.START || event.side.isClient()
                || !(event.level instanceof ServerLevel level) || ACTIVE_TICKERS == null || PENDING_TICKERS == null) {
            return;
        }
        try {
            List<TickingBlockEntity> active = readTickers(level, ACTIVE_TICKERS);
            List<TickingBlockEntity> pending = readTickers(level, PENDING_TICKERS);
            int activeBefore = active.size();
            int pendingBefore = pending.size();
            // Below 8192 active or 128 pending entries nothing is scanned, so small levels cost
            // only two reflective reads per tick.
            int activeRemoved = activeBefore >= ACTIVE_BATCH_THRESHOLD ? removeDead(active) : 0;
            int pendingRemoved = pendingBefore >= PENDING_BATCH_THRESHOLD ? removeDead(pending) : 0;
            if (activeRemoved > 0 || pendingRemoved > 0) {
                recordCleanup(level, activeBefore, pendingBefore, activeRemoved, pendingRemoved);
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.error("[FFBOX_TICKER_GUARD] Unable to inspect block-entity ticker queues for {}",
                    level.m_46472_().m_135782_(), exception);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<TickingBlockEntity> readTickers(Level level, Field field) throws IllegalAccessException {
        return (List<TickingBlockEntity>) field.get(level);
    }

    private static int removeDead(List<TickingBlockEntity> tickers) {
        int before = tickers.size();
        // removeIf edits the level's own list in place, so pruned tickers are dropped for the
        // level itself, not just for a copy.
        tickers.removeIf(TickingBlockEntity::m_142220_);
        return before - tickers.size();
    }

    private static Field findLevelField(String runtimeName, String developmentName) {
        for (String name : new String[] {runtimeName, developmentName}) {
            try {
                Field field = Level.class.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        LOGGER.error("[FFBOX_TICKER_GUARD] Could not find Level field {} or {}; guard disabled",
                runtimeName, developmentName);
        return null;
    }

    private void recordCleanup(ServerLevel level, int activeBefore, int pendingBefore,
            int activeRemoved, int pendingRemoved) {
        String dimension = level.m_46472_().m_135782_().toString();
        long now = System.nanoTime();
        CleanupStats stats = statsByLevel.computeIfAbsent(dimension, ignored -> new CleanupStats(now));
        stats.activeRemoved += activeRemoved;
        stats.pendingRemoved += pendingRemoved;
        stats.peakActive = Math.max(stats.peakActive, activeBefore);
        stats.peakPending = Math.max(stats.peakPending, pendingBefore);
        // 60,000,000,000 ns is 60 seconds; until that much time has passed since the last report,
        // removals and peaks only accumulate.
        if (now - stats.lastReportNanos < REPORT_INTERVAL_NANOS) return;
        LOGGER.warn("[FFBOX_TICKER_GUARD] level={} removedActive={} removedPending={} peakActive={} peakPending={}",
                dimension, stats.activeRemoved, stats.pendingRemoved,
                stats.peakActive, stats.peakPending);
        stats.reset(now);
    }

    private static final class CleanupStats {
        private long lastReportNanos;
        private long activeRemoved;
        private long pendingRemoved;
        private int peakActive;
        private int peakPending;

        private CleanupStats(long now) {
            // Setting the last report time one full interval in the past makes the first cleanup
            // in a dimension log at once.
            lastReportNanos = now - REPORT_INTERVAL_NANOS;
        }

        /**
         * Clearing counts and peaks after each report makes every log line cover only its own
         * window.
         */
        private void reset(long now) {
            lastReportNanos = now;
            activeRemoved = 0;
            pendingRemoved = 0;
            peakActive = 0;
            peakPending = 0;
        }
    }
}
