/*
 * Keeps, per dimension, the block positions where countermeasure devices have registered, and
 * samples them for a target point. sample scans that dimension's set and drops entries whose block
 * entity is no longer a countermeasure. It then picks the strongest jammer and the strongest decoy
 * for the target and charges only those two for the tick. The result is a record with strengths
 * clamped to 0..1 and a position for each kind.
 */
package net.dorvavan.ffbox.common.nemesis;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.dorvavan.ffbox.common.blockentity.NemesisCountermeasureBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Registry of loaded countermeasure device positions, kept per dimension.
 */
public final class NemesisCountermeasureRegistry {
    /**
     * An entry is removed when unregister empties its set. When sample removes stale positions, it
     * leaves any emptied set in place, and that set later reads as no devices.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> LOADED = new ConcurrentHashMap<>();

    private NemesisCountermeasureRegistry() {}

    public static void register(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }
        // The set is created once per dimension; adding a position that is already present has no
        // effect.
        LOADED.computeIfAbsent(level.m_46472_(), ignored -> ConcurrentHashMap.newKeySet())
                .add(pos.m_7949_());
    }

    public static void unregister(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }
        Set<BlockPos> positions = LOADED.get(level.m_46472_());
        if (positions == null) {
            return;
        }
        positions.remove(pos);
        if (positions.isEmpty()) {
            LOADED.remove(level.m_46472_());
        }
    }

    /**
     * Forgets every position in every dimension; devices must register again before sample sees
     * them.
     */
    public static void clear() {
        LOADED.clear();
    }

    public static CountermeasureSample sample(ServerLevel level, Vec3 target) {
        if (level == null || target == null) {
            return CountermeasureSample.none();
        }

        Set<BlockPos> positions = LOADED.get(level.m_46472_());
        if (positions == null || positions.isEmpty()) {
            return CountermeasureSample.none();
        }

        Candidate bestJammer = null;
        Candidate bestDecoy = null;

        // Only registered positions are scanned; entries without a countermeasure are dropped.
        for (BlockPos pos : new ArrayList<>(positions)) {
            // Iterates over a copy so stale positions can be removed from the live set during the
            // scan. Positions that fail this level check are skipped but stay registered for later
            // samples.
            if (!level.m_46805_(pos)) {
                continue;
            }

            BlockEntity blockEntity = level.m_7702_(pos);
            if (!(blockEntity instanceof NemesisCountermeasureBlockEntity countermeasure)) {
                positions.remove(pos);
                continue;
            }

            float strength = countermeasure.peekStrength(target);
            // Zero or negative strength means the device does not reach this target, so it is not
            // a candidate.
            if (strength <= 0.0f) {
                continue;
            }

            Candidate candidate = new Candidate(countermeasure, strength);
            // Only a strictly greater strength wins, so on a tie the device met first keeps its
            // place. Any mode other than JAMMER is handled as a decoy.
            if (countermeasure.mode() == NemesisCountermeasureMode.JAMMER) {
                if (bestJammer == null || strength > bestJammer.strength) {
                    bestJammer = candidate;
                }
            } else if (bestDecoy == null || strength > bestDecoy.strength) {
                bestDecoy = candidate;
            }
        }

        // Consume only the active candidates used by this sample.
        float jammerStrength = consume(bestJammer);
        float decoyStrength = consume(bestDecoy);

        // If a winner's consumeForTick returns false, the result has strength 0 and the
        // no-position vector, the same as having no device of that kind.
        Vec3 jammerPosition = jammerStrength > 0.0f
                ? Vec3.m_82512_(bestJammer.blockEntity.m_58899_())
                : Vec3.f_82478_;
        Vec3 decoyPosition = decoyStrength > 0.0f
                ? Vec3.m_82512_(bestDecoy.blockEntity.m_58899_())
                : Vec3.f_82478_;

        return new CountermeasureSample(jammerStrength, jammerPosition, decoyStrength, decoyPosition);
    }

    /**
     * Acts only on a decoy at the given position; jammers and other block entities are left alone.
     */
    public static void burnOutDecoy(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null || !level.m_46805_(pos)) {
            return;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof NemesisCountermeasureBlockEntity countermeasure
                && countermeasure.mode() == NemesisCountermeasureMode.DECOY) {
            countermeasure.burnOutDecoy();
        }
    }

    private static float consume(Candidate candidate) {
        if (candidate == null) {
            return 0.0f;
        }
        // The strength is passed through only if the device accepts this tick's charge.
        return candidate.blockEntity.consumeForTick() ? candidate.strength : 0.0f;
    }

    public record CountermeasureSample(
            float jammerStrength,
            Vec3 jammerPosition,
            float decoyStrength,
            Vec3 decoyPosition
    ) {
        /**
         * Clamps strengths into 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0, and replaces null
         * positions with the Vec3 constant used for no position.
         */
        public CountermeasureSample {
            jammerStrength = Math.max(0.0f, Math.min(1.0f, jammerStrength));
            decoyStrength = Math.max(0.0f, Math.min(1.0f, decoyStrength));
            jammerPosition = jammerPosition == null ? Vec3.f_82478_ : jammerPosition;
            decoyPosition = decoyPosition == null ? Vec3.f_82478_ : decoyPosition;
        }

        public static CountermeasureSample none() {
            return new CountermeasureSample(0.0f, Vec3.f_82478_, 0.0f, Vec3.f_82478_);
        }
    }

    private record Candidate(NemesisCountermeasureBlockEntity blockEntity, float strength) {}
}
