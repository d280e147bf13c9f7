/*
 * Computes every position and timing the Nemesis presentation draws: cubic Bezier flight paths and
 * the ground points that search beams and lock spotlights aim at. Paths run between a fixed home
 * point, an entry point, five sector anchors stepping toward a target, and an exit point. The
 * class holds no mutable state, and all variation comes from stableAngle and stableSigned, which
 * hash a seed through mix64, so the same seed and age always give the same result. Path builders
 * pick an endpoint, then place two control points off the chord, and Path.sample eases progress
 * with smootherStep before evaluating the curve. Beam targets start from
 * mainScanTargetWorldPosition, searchBeamTargetWorldPosition adds a per-beam offset, and durations
 * come from distanceDurationTicks and scaledDuration.
 */
package net.dorvavan.ffbox.common.nemesis;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client-safe presentation math for Nemesis: flight paths, scan beam targets and sky projection.
 */
public final class NemesisPresentationMath
{
	/**
	 * Fixed home point. homePosition and returnPath end here, and approachDirection measures the
	 * horizontal heading from it toward a target, so entry, exit and sector layouts are all
	 * oriented by where the target lies relative to home.
	 */
	public static final double HOME_X = -23836.0D;
	public static final double HOME_Y = 24000.0D;
	public static final double HOME_Z = 5011.0D;

	/**
	 * Used twice: as the distance at which projectToSky places the body, and squared as the
	 * numerator in apparentBodySize.
	 */
	public static final double FORTRESS_DIAMETER_BLOCKS = 192.0D;
	public static final double SKY_RENDER_DISTANCE = FORTRESS_DIAMETER_BLOCKS;
	/**
	 * Applied after the distance-based size. MIN and MAX below then clamp the result, so near
	 * bodies cap at 46 and far ones floor at 1.15.
	 */
	public static final double BODY_SCALE_MULTIPLIER = 1.25D;
	public static final double MIN_BODY_RENDER_SIZE = 1.15D;
	public static final double MAX_BODY_RENDER_SIZE = 46.0D;

	/** Cinematic distances and altitudes relative to the target. */
	public static final double ENTRY_DISTANCE_BLOCKS = 9000.0D;
	/**
	 * The exit point lies this far beyond the target along the approach heading, while the entry
	 * point lies ENTRY_DISTANCE_BLOCKS before it, so the flight keeps one heading throughout. The
	 * altitudes below are added to the surface Y passed in by callers.
	 */
	public static final double EXIT_DISTANCE_BLOCKS = 6500.0D;
	public static final double ENTRY_ALTITUDE_BLOCKS = 12500.0D;
	public static final double PING_ALTITUDE_BLOCKS = 5000.0D;
	public static final double SWEEP_ALTITUDE_BLOCKS = 3200.0D;
	public static final double LOCK_ALTITUDE_BLOCKS = 2300.0D;
	public static final double EXIT_ALTITUDE_BLOCKS = 9000.0D;

	/** Number of coarse search sectors. */
	public static final int GLOBAL_SECTOR_COUNT = 5;

	/** Number of search beams. */
	public static final int SEARCH_BEAM_COUNT = 3;
	/** The first beam appears five seconds into a scan. */
	public static final int FIRST_SEARCH_BEAM_DELAY_TICKS = 100;
	/** Each additional beam joins after another five seconds. */
	public static final int SEARCH_BEAM_STAGGER_TICKS = 100;
	/** Intercept timing within each cycle: a warning before the start tick, then the sweep. */
	public static final int INTERCEPT_CYCLE_TICKS = 1_120;
	/**
	 * Within each 1120-tick cycle the warning runs from tick 520 to 620 and the sweep from 620 to
	 * 1020, leaving 100 ticks with neither. Only cycles chosen by interceptCycleSelected run them.
	 */
	public static final int INTERCEPT_START_TICK = 620;
	public static final int INTERCEPT_WARNING_TICKS = 100;
	public static final int INTERCEPT_DURATION_TICKS = 400;
	/** Lock spotlights, separate from the 1-3 search beams. */
	public static final int LOCK_SPOTLIGHT_COUNT = 4;
	public static final double CONTACT_NARROW_RADIUS_BLOCKS = 14.0D;
	public static final double CONTACT_MEDIUM_RADIUS_BLOCKS = 26.0D;
	public static final double CONTACT_OUTER_RADIUS_BLOCKS = 44.0D;
	public static final double CONTACT_MAIN_CONE_RADIUS_BLOCKS = 58.0D;
	public static final double CONTACT_TRACE_THRESHOLD = 11.0D;
	public static final double CONTACT_ACQUIRED_THRESHOLD = 27.0D;
	public static final double CONTACT_MAX = 40.0D;

	/** Phase durations in ticks. */
	public static final int AWAKENING_TICKS = 480;
	public static final int APPROACH_TICKS = 460;
	public static final int SECTOR_SEARCH_TICKS = 260;
	public static final int LOCAL_SECTOR_SEARCH_TICKS = 400;
	public static final int PING_TICKS = 160;
	public static final int SWEEP_TICKS = 1320;
	/**
	 * Besides serving as a phase length, this is the glide time mainScanTargetWorldPosition uses
	 * to move from the scan center to the target during TRACE.
	 */
	public static final int TRACE_TICKS = 60;
	public static final int TRACE_MIN_ACQUIRE_TICKS = 50;
	public static final int REACQUIRE_TICKS = 360;
	public static final int JAMMED_TICKS = 360;
	public static final int DECOY_LOCK_TICKS = 220;
	public static final int ACQUIRED_TICKS = 30;
	public static final int LOCK_TICKS = 180;
	public static final int AUTHORIZATION_TICKS = 20;
	public static final int INTERDICTION_TICKS = 2200;
	public static final int RETRACT_TICKS = 72;
	public static final int EGRESS_TICKS = 360;

	/**
	 * One full turn in radians, used for seeded angles, beam spacing and periodic motions.
	 */
	private static final double TAU = Math.PI * 2.0D;
	/**
	 * Each of the four sector tables has one entry per sector, five in all, matching
	 * GLOBAL_SECTOR_COUNT. Entries run from farthest behind the target to the target itself, and
	 * every reader clamps the index first. Lateral offsets alternate in sign to form a zigzag, and
	 * the last sector has zero back and lateral offset.
	 */
	private static final double[] SECTOR_BACK_DISTANCE = {10500.0D, 7600.0D, 5000.0D, 2600.0D, 0.0D};
	private static final double[] SECTOR_LATERAL_OFFSET = {1500.0D, -1100.0D, 800.0D, -450.0D, 0.0D};
	private static final double[] SECTOR_ALTITUDE = {9000.0D, 7600.0D, 6200.0D, 4700.0D, 3200.0D};
	private static final double[] SECTOR_SEARCH_RADIUS = {1100.0D, 900.0D, 720.0D, 540.0D, 380.0D};

	/**
	 * Not instantiable; every member is static.
	 */
	private NemesisPresentationMath()
	{
	}

	public static Vec3 homePosition()
	{
		return new Vec3(HOME_X, HOME_Y, HOME_Z);
	}

	/**
	 * Places the body on a shell SKY_RENDER_DISTANCE blocks from the camera, along the real
	 * camera-to-body line, by scaling the offset by 192 over its length. Example: a body 19200
	 * blocks due east is drawn 192 blocks east of the camera. A zero, tiny or non-finite distance
	 * is caught first.
	 */
	public static Vec3 projectToSky(final Vec3 cameraPosition, final Vec3 actualWorldPosition)
	{
		final Vec3 direction = actualWorldPosition.m_82546_(cameraPosition);
		final double distance = direction.m_82553_();
		if (!Double.isFinite(distance) || distance < 0.00001D)
		{
			// A straight-up fallback is visually readable and avoids NaN beam transforms.
			return cameraPosition.m_82520_(0.0D, SKY_RENDER_DISTANCE, 0.0D);
		}
		return cameraPosition.m_82549_(direction.m_82490_(SKY_RENDER_DISTANCE / distance));
	}

	/**
	 * Drawn size is 192 squared over the distance, times 1.25, clamped to 1.15..46, so it falls
	 * with the reciprocal of distance. Example: 10000 blocks gives 36864 / 10000 * 1.25 = 4.608.
	 * 1000 blocks gives 46.08, clamped to 46. 50000 blocks gives about 0.92, raised to 1.15.
	 * Distances at or below one block, or non-finite ones, return the maximum.
	 */
	public static double apparentBodySize(final double actualDistance)
	{
		if (!Double.isFinite(actualDistance) || actualDistance <= 1.0D)
		{
			return MAX_BODY_RENDER_SIZE;
		}
		final double inverseSquareVisualSize =
				(FORTRESS_DIAMETER_BLOCKS * FORTRESS_DIAMETER_BLOCKS) / actualDistance;
		return Mth.m_14008_(inverseSquareVisualSize * BODY_SCALE_MULTIPLIER,
				MIN_BODY_RENDER_SIZE,
				MAX_BODY_RENDER_SIZE);
	}

	/**
	 * Uses the Bernstein weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3, which always sum to one.
	 * Progress is clamped to 0..1 and eased by smootherStep first, so t moves slowly near both
	 * ends and motion along the path starts and ends at rest. Example: progress 0.5 stays at t
	 * 0.5, giving weights 1/8, 3/8, 3/8 and 1/8.
	 */
	public static Vec3 cubicBezier(
			final Vec3 start,
			final Vec3 control1,
			final Vec3 control2,
			final Vec3 end,
			final double progress)
	{
		final double t = smootherStep(Mth.m_14008_(progress, 0.0D, 1.0D));
		final double inverse = 1.0D - t;
		return start.m_82490_(inverse * inverse * inverse)
				.m_82549_(control1.m_82490_(3.0D * inverse * inverse * t))
				.m_82549_(control2.m_82490_(3.0D * inverse * t * t))
				.m_82549_(end.m_82490_(t * t * t));
	}

	/**
	 * Returns the unit horizontal heading from home to the given point. When that point is within
	 * one block of home horizontally (squared length not above 1), a seeded angle supplies the
	 * heading instead, and a given seed always gives the same fallback. Some callers pass a scan
	 * center rather than the real target, which yields the heading from home to that center.
	 */
	public static Vec3 approachDirection(final double targetX, final double targetZ, final long seed)
	{
		Vec3 horizontal = new Vec3(targetX - HOME_X, 0.0D, targetZ - HOME_Z);
		if (horizontal.m_82556_() > 1.0D)
		{
			return horizontal.m_82541_();
		}
		final double angle = stableAngle(seed);
		return new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
	}

	/**
	 * Normalizes the horizontal part of a direction and turns it a quarter turn in the XZ plane,
	 * mapping (x, z) to (-z, x); Y is ignored. Example: (1, 0, 0) gives (0, 0, 1). A direction
	 * with no horizontal length falls back to +X, so callers always get a unit vector.
	 */
	public static Vec3 perpendicular(final Vec3 direction)
	{
		final Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
		if (horizontal.m_82556_() < 0.000001D)
		{
			return new Vec3(1.0D, 0.0D, 0.0D);
		}
		final Vec3 normalized = horizontal.m_82541_();
		return new Vec3(-normalized.f_82481_, 0.0D, normalized.f_82479_);
	}

	/**
	 * Start of the approach: ENTRY_DISTANCE_BLOCKS back from the target against the approach
	 * heading and ENTRY_ALTITUDE_BLOCKS above the surface. deorbitPath ends here.
	 */
	public static Vec3 entryPoint(final double targetX, final double targetZ, final double surfaceY,
			final long seed)
	{
		final Vec3 direction = approachDirection(targetX, targetZ, seed);
		return new Vec3(
				targetX - direction.f_82479_ * ENTRY_DISTANCE_BLOCKS,
				surfaceY + ENTRY_ALTITUDE_BLOCKS,
				targetZ - direction.f_82481_ * ENTRY_DISTANCE_BLOCKS);
	}

	/**
	 * All three anchors share the target's X and Z and differ only in height above surfaceY: ping
	 * 5000, sweep 3200, lock 2300. scanAnchor equals sectorAnchor for the last sector, since that
	 * sector has zero offsets and an altitude of 3200.
	 */
	public static Vec3 scanAnchor(final double targetX, final double targetZ, final double surfaceY)
	{
		return new Vec3(targetX, surfaceY + SWEEP_ALTITUDE_BLOCKS, targetZ);
	}

	public static Vec3 pingAnchor(final double targetX, final double targetZ, final double surfaceY)
	{
		return new Vec3(targetX, surfaceY + PING_ALTITUDE_BLOCKS, targetZ);
	}

	public static Vec3 lockAnchor(final double targetX, final double targetZ, final double surfaceY)
	{
		return new Vec3(targetX, surfaceY + LOCK_ALTITUDE_BLOCKS, targetZ);
	}

	/**
	 * Mirrors entryPoint on the far side: 6500 blocks ahead of the target along the same heading
	 * and 9000 above the surface. egressPath ends here.
	 */
	public static Vec3 exitPoint(final double targetX, final double targetZ, final double surfaceY,
			final long seed)
	{
		final Vec3 direction = approachDirection(targetX, targetZ, seed);
		return new Vec3(
				targetX + direction.f_82479_ * EXIT_DISTANCE_BLOCKS,
				surfaceY + EXIT_ALTITUDE_BLOCKS,
				targetZ + direction.f_82481_ * EXIT_DISTANCE_BLOCKS);
	}

	/**
	 * Returns the ground-level center of one of the five sectors, stepping from far behind the
	 * target along the approach axis to the target itself.
	 */
	public static Vec3 sectorCenter(
			final double targetX,
			final double targetZ,
			final double surfaceY,
			final long seed,
			final int sectorIndex)
	{
		// Clamping keeps the table lookups in range, so sector -3 reads sector 0 and sector 9
		// reads sector 4.
		final int sector = Mth.m_14045_(sectorIndex, 0, GLOBAL_SECTOR_COUNT - 1);
		final Vec3 approach = approachDirection(targetX, targetZ, seed);
		final Vec3 side = perpendicular(approach);
		final double signStability = stableSigned(seed ^ 0x5EC70A11L);
		// One sign per seed flips all lateral offsets together, so the zigzag is mirrored as a
		// whole rather than per sector.
		final double sideSign = signStability >= 0.0D ? 1.0D : -1.0D;
		final double backDistance = SECTOR_BACK_DISTANCE[sector];
		final double lateralDistance = SECTOR_LATERAL_OFFSET[sector] * sideSign;
		// Example with heading (1, 0, 0), side (0, 0, 1) and a positive sign: sector 1 lands 7600
		// blocks back in X and 1100 toward -Z, while sector 4 sits on the target itself.
		return new Vec3(
				targetX - approach.f_82479_ * backDistance + side.f_82479_ * lateralDistance,
				surfaceY + 1.05D,
				targetZ - approach.f_82481_ * backDistance + side.f_82481_ * lateralDistance);
	}

	/**
	 * Takes the ground position from sectorCenter and lifts it to the sector's altitude. Altitude
	 * descends from 9000 at sector 0 to 3200 at sector 4 as the anchors close on the target.
	 */
	public static Vec3 sectorAnchor(
			final double targetX,
			final double targetZ,
			final double surfaceY,
			final long seed,
			final int sectorIndex)
	{
		final int sector = Mth.m_14045_(sectorIndex, 0, GLOBAL_SECTOR_COUNT - 1);
		final Vec3 center = sectorCenter(targetX, targetZ, surfaceY, seed, sector);
		return new Vec3(center.f_82479_, surfaceY + SECTOR_ALTITUDE[sector], center.f_82481_);
	}

	public static double sectorSearchRadius(final int sectorIndex)
	{
		return SECTOR_SEARCH_RADIUS[Mth.m_14045_(sectorIndex, 0, GLOBAL_SECTOR_COUNT - 1)];
	}

	/**
	 * Builds a curve from any start to the entry point. Control points sit at 28% and 72% along
	 * the chord, pushed sideways by a seeded offset of up to 700 blocks (the second by 55% of it)
	 * and lifted 1500 and 800 blocks. The descent therefore bows to one side and arcs above the
	 * straight line.
	 */
	public static Path deorbitPath(
			final Vec3 start,
			final double targetX,
			final double targetZ,
			final double surfaceY,
			final long seed)
	{
		final Vec3 end = entryPoint(targetX, targetZ, surfaceY, seed);
		final Vec3 chord = end.m_82546_(start);
		// perpendicular ignores the chord's vertical part, so the side push stays horizontal even
		// on a steep descent. The seeded factor lies in -1..1 and can be near zero, which gives an
		// almost flat arc.
		final Vec3 side = perpendicular(chord).m_82490_(stableSigned(seed ^ 0x1EAFBEEFL) * 700.0D);
		final Vec3 control1 = start.m_82549_(chord.m_82490_(0.28D)).m_82549_(side).m_82520_(0.0D, 1500.0D, 0.0D);
		final Vec3 control2 = start.m_82549_(chord.m_82490_(0.72D)).m_82549_(side.m_82490_(0.55D))
				.m_82520_(0.0D, 800.0D, 0.0D);
		return new Path(start, control1, control2, end);
	}

	/** Broad free-flight from a start point to the scan anchor above the target. */
	public static Path approachPath(
			final Vec3 start,
			final double targetX,
			final double targetZ,
			final double surfaceY,
			final long seed)
	{
		return broadTransferPath(start, scanAnchor(targetX, targetZ, surfaceY), seed ^ 0xCAFEF00DL,
				850.0D, 600.0D);
	}

	/** Broad transfer from an approach anchor into sector zero. */
	public static Path approachToSectorPath(
			final Vec3 start,
			final double targetX,
			final double targetZ,
			final double surfaceY,
			final long seed)
	{
		return broadTransferPath(start, sectorAnchor(targetX, targetZ, surfaceY, seed, 0),
				seed ^ 0x51EC70A1L, 1050.0D, 850.0D);
	}

	/** Broad, lifted arc from a start point to a sector anchor. */
	public static Path sectorTransferPath(
			final Vec3 start,
			final double targetX,
			final double targetZ,
			final double surfaceY,
			final long seed,
			final int destinationSector)
	{
		final Vec3 end = sectorAnchor(targetX, targetZ, surfaceY, seed, destinationSector);
		// Java evaluates the addition before the XOR, so the seed is XORed with the constant plus
		// 137 per destination sector. Each destination therefore gets its own side bulge.
		return broadTransferPath(start, end, seed ^ 0x7EC70A11L + destinationSector * 137L,
				520.0D, 360.0D);
	}

	/**
	 * Shared shape for approach and sector transfers. Control points sit at 30% and 72% of the
	 * chord. The first is pushed sideways by up to lateralScale and raised by lift; the second
	 * gets 38% of that push and 42% of the lift. Example: sectorTransferPath passes 520 and 360,
	 * giving lifts of 360 and 151.2.
	 */
	private static Path broadTransferPath(
			final Vec3 start,
			final Vec3 end,
			final long seed,
			final double lateralScale,
			final double lift)
	{
		final Vec3 chord = end.m_82546_(start);
		final Vec3 side = perpendicular(chord).m_82490_(stableSigned(seed) * lateralScale);
		final Vec3 control1 = start.m_82549_(chord.m_82490_(0.30D)).m_82549_(side).m_82520_(0.0D, lift, 0.0D);
		final Vec3 control2 = start.m_82549_(chord.m_82490_(0.72D)).m_82549_(side.m_82490_(0.38D))
				.m_82520_(0.0D, lift * 0.42D, 0.0D);
		return new Path(start, control1, control2, end);
	}

	/**
	 * Both control points lie on the straight chord, so the path is a straight segment. Only the
	 * smootherStep easing used in sampling shapes the motion.
	 */
	public static Path settlePath(final Vec3 start, final Vec3 end)
	{
		final Vec3 chord = end.m_82546_(start);
		return new Path(start, start.m_82549_(chord.m_82490_(0.30D)),
				start.m_82549_(chord.m_82490_(0.72D)), end);
	}

	/**
	 * Follows the deorbitPath pattern toward the exit point, with a side push of up to 650 blocks
	 * and lifts of 900 and 600.
	 */
	public static Path egressPath(
			final Vec3 start,
			final double targetX,
			final double targetZ,
			final double surfaceY,
			final long seed)
	{
		final Vec3 end = exitPoint(targetX, targetZ, surfaceY, seed);
		final Vec3 chord = end.m_82546_(start);
		final Vec3 side = perpendicular(chord).m_82490_(stableSigned(seed ^ 0xA11CE55L) * 650.0D);
		final Vec3 control1 = start.m_82549_(chord.m_82490_(0.28D)).m_82549_(side).m_82520_(0.0D, 900.0D, 0.0D);
		final Vec3 control2 = start.m_82549_(chord.m_82490_(0.70D)).m_82549_(side.m_82490_(0.45D))
				.m_82520_(0.0D, 600.0D, 0.0D);
		return new Path(start, control1, control2, end);
	}

	/**
	 * Ends at the fixed home point wherever the flight stopped. Control points sit at 25% and 72%
	 * with a side push of up to 1100 blocks and lifts of 2200 and 1800, the widest arc of the path
	 * builders.
	 */
	public static Path returnPath(final Vec3 start, final long seed)
	{
		final Vec3 end = homePosition();
		final Vec3 chord = end.m_82546_(start);
		final Vec3 side = perpendicular(chord).m_82490_(stableSigned(seed ^ 0xC0FFEE77L) * 1100.0D);
		final Vec3 control1 = start.m_82549_(chord.m_82490_(0.25D)).m_82549_(side).m_82520_(0.0D, 2200.0D, 0.0D);
		final Vec3 control2 = start.m_82549_(chord.m_82490_(0.72D)).m_82549_(side.m_82490_(0.45D))
				.m_82520_(0.0D, 1800.0D, 0.0D);
		return new Path(start, control1, control2, end);
	}

	/**
	 * Example: 13000 blocks at 650 blocks per second is 20 seconds, or 400 ticks, which is inside
	 * the 200..1800 envelope. A multiplier of 2 halves it to 200.
	 */
	public static int deorbitDurationTicks(final Vec3 start, final Vec3 targetTop,
			final float deorbitMultiplier)
	{
		// Broad default cruise: 650 blocks/second with minimum and maximum envelopes.
		return distanceDurationTicks(start.m_82554_(targetTop), 650.0D, 200, 1_800,
				deorbitMultiplier);
	}

	public static int sectorTransferDurationTicks(final Vec3 start, final Vec3 destination,
			final float speedMultiplier)
	{
		// Travels at 420 blocks per second, clamped to 110..360 ticks before the multiplier.
		// Example: 3000 blocks gives ceil(142.86) = 143 ticks.
		return distanceDurationTicks(start.m_82554_(destination), 420.0D, 110, 360,
				speedMultiplier);
	}

	public static int returnDurationTicks(final Vec3 start, final Vec3 home,
			final float returnMultiplier)
	{
		// Travels at 700 blocks per second within 600..1800 ticks, so even a short return lasts at
		// least 30 seconds at multiplier 1.
		return distanceDurationTicks(start.m_82554_(home), 700.0D, 600, 1_800,
				returnMultiplier);
	}

	/**
	 * A larger multiplier shortens the duration. The multiplier is held to 0.25..8, so zero or
	 * negative values give four times the base rather than dividing by zero, and the result is at
	 * least one tick. Example: 360 ticks at 3.0 gives 120; at 0.1 the multiplier is treated as
	 * 0.25 and gives 1440.
	 */
	public static int scaledDuration(final int baseTicks, final float multiplier)
	{
		final float clamped = Mth.m_14036_(multiplier, 0.25F, 8.0F);
		return Math.max(1, Math.round(baseTicks / clamped));
	}

	/**
	 * Converts distance to ticks at 20 ticks per second, rounding up, clamps to the envelope, then
	 * applies the speed multiplier. Because the multiplier comes after the clamp, the result can
	 * leave minimumTicks..maximumTicks; for example, 1800 at 0.25 becomes 7200. Speeds below 1
	 * block per second are treated as 1.
	 */
	public static int distanceDurationTicks(
			final double distance,
			final double blocksPerSecond,
			final int minimumTicks,
			final int maximumTicks,
			final float speedMultiplier)
	{
		// Negative or non-finite distances return the minimum without applying the multiplier.
		if (!Double.isFinite(distance) || distance < 0.0D)
		{
			return minimumTicks;
		}
		final int base = (int) Math.ceil(distance / Math.max(1.0D, blocksPerSecond) * 20.0D);
		return scaledDuration(Mth.m_14045_(base, minimumTicks, maximumTicks), speedMultiplier);
	}

	/**
	 * Returns the fraction of the phase elapsed, clamped to 0..1; gameTime is a double, so
	 * fractional times give values between tick steps. Example: start 1000, duration 160 and
	 * gameTime 1040 give 0.25. A non-positive duration returns 0 rather than dividing by zero.
	 */
	public static double phaseProgress(
			final long phaseStartGameTime,
			final int durationTicks,
			final double gameTime)
	{
		if (durationTicks <= 0)
		{
			return 0.0D;
		}
		return Mth.m_14008_((gameTime - phaseStartGameTime) / durationTicks, 0.0D, 1.0D);
	}

	/** Convenience overload for callers which do not track sector/count context. */
	public static int activeSearchBeamCount(final NemesisOrbitPhase phase, final double phaseAgeTicks)
	{
		// Passes the last sector of a five-sector layout, so a SECTOR_SEARCH phase counts as the
		// final-sector rescan and gets staggered beams.
		return activeSearchBeamCount(phase, phaseAgeTicks,
				GLOBAL_SECTOR_COUNT - 1, GLOBAL_SECTOR_COUNT);
	}

	/** Search beams join one at a time during sweeps; trace, reacquire and jamming use all three. */
	public static int activeSearchBeamCount(
			final NemesisOrbitPhase phase,
			final double phaseAgeTicks,
			final int sectorIndex,
			final int totalSectors)
	{
		// Every phase other than these three and SWEEP returns 0. SECTOR_SEARCH gets beams only
		// once sectorIndex reaches the last sector, and never when totalSectors is zero or
		// negative.
		final boolean localRescanPhase = phase == NemesisOrbitPhase.TRACE
				|| phase == NemesisOrbitPhase.REACQUIRE || phase == NemesisOrbitPhase.JAMMED;
		final boolean finalSectorRescan = phase == NemesisOrbitPhase.SECTOR_SEARCH
				&& totalSectors > 0 && sectorIndex >= totalSectors - 1;
		if (!localRescanPhase && phase != NemesisOrbitPhase.SWEEP && !finalSectorRescan)
		{
			return 0;
		}
		if (localRescanPhase)
		{
			// Active pressure uses every beam regardless of how many 5s scan beats have elapsed.
			return SEARCH_BEAM_COUNT;
		}
		// Negative ages count as zero.
		final double age = Math.max(0.0D, phaseAgeTicks);
		if (age < FIRST_SEARCH_BEAM_DELAY_TICKS)
		{
			return 0;
		}
		// Beam 2 enters exactly 100 ticks after beam 1, and beam 3 another 100 ticks later.
		final int ordinal = 1 + (int) Math.floor(
				(age - FIRST_SEARCH_BEAM_DELAY_TICKS) / Math.max(1, SEARCH_BEAM_STAGGER_TICKS));
		// Example: age 250 gives 1 + floor(150 / 100) = 2 beams. Any age from 300 on computes 3 or
		// more and is clamped to 3.
		return Mth.m_14045_(ordinal, 0, SEARCH_BEAM_COUNT);
	}

	/**
	 * Per-beam target for the search beams: the main scan target plus a phase-specific offset
	 * for each beam.
	 */
	public static Vec3 searchBeamTargetWorldPosition(
			final NemesisOrbitPhase phase,
			final int beamIndex,
			final long sequenceId,
			final double phaseAgeTicks,
			final double phaseProgress,
			final double targetX,
			final double targetZ,
			final double targetSurfaceY,
			final double scanCenterX,
			final double scanCenterZ,
			final double scanSurfaceY,
			final int scanSectorIndex)
	{
		// floorMod wraps any index into 0..2, so -1 acts as beam 2. The lane formulas below use
		// (index - 1), placing beams 0, 1 and 2 at -1, 0 and +1 lane widths.
		final int index = Math.floorMod(beamIndex, SEARCH_BEAM_COUNT);
		final double progress = Mth.m_14008_(phaseProgress, 0.0D, 1.0D);
		final Vec3 base = mainScanTargetWorldPosition(phase, sequenceId, phaseAgeTicks,
				targetX, targetZ, targetSurfaceY, scanCenterX, scanCenterZ, scanSurfaceY,
				scanSectorIndex);
		if (phase == NemesisOrbitPhase.SECTOR_SEARCH)
		{
			// Three lanes cross the current sector. Each beam uses its own phase and period
			// so concurrent beams do not stack.
			final Vec3 forward = approachDirection(scanCenterX, scanCenterZ,
					sequenceId ^ ((long) scanSectorIndex * 0x31L));
			final Vec3 side = perpendicular(forward);
			// Lane width follows the sector size. Example: sector 0 gives radius 792 and lane
			// spacing 190.08; sector 4 gives 273.6 and 65.664.
			final double radius = Math.max(90.0D, sectorSearchRadius(scanSectorIndex) * 0.72D);
			// Each beam runs its own triangle wave, with periods of 300, 348 and 396 ticks and
			// offsets of 83 ticks per beam. The wave value in -1..1 scales the forward offset
			// across the radius.
			final double sweep = triangleWave(phaseAgeTicks + index * 83.0D,
					300.0D + index * 48.0D);
			final double lateral = (index - 1.0D) * Math.max(34.0D, radius * 0.24D);
			final double forwardOffset = sweep * radius;
			return new Vec3(
					base.f_82479_ + side.f_82479_ * lateral + forward.f_82479_ * forwardOffset,
					scanSurfaceY + 1.05D,
					base.f_82481_ + side.f_82481_ * lateral + forward.f_82481_ * forwardOffset);
		}
		if (phase == NemesisOrbitPhase.PING)
		{
			// Three beams evenly spaced on a ring that shrinks as the ping progresses.
			final double angle = stableAngle(sequenceId ^ 0x50494E47L)
					+ index * TAU / SEARCH_BEAM_COUNT;
			// progress here is the overall phase progress, not the age. The ring closes from 285
			// to 92 blocks around the main ping target, which itself spirals inward, and the beams
			// stay 120 degrees apart.
			final double radius = lerp(smootherStep(progress), 285.0D, 92.0D);
			return new Vec3(
					base.f_82479_ + Math.cos(angle) * radius,
					targetSurfaceY + 1.05D,
					base.f_82481_ + Math.sin(angle) * radius);
		}
		if (phase == NemesisOrbitPhase.TRACE)
		{
			// A triangle of beams collapses toward the suspected point.
			final double angle = stableAngle(sequenceId ^ 0x7AACE0A1L)
					+ index * TAU / SEARCH_BEAM_COUNT;
			// The triangle radius shrinks from 150 to 18 blocks, ending tight around the base
			// point, which TRACE glides from the scan center to the target.
			final double radius = lerp(smootherStep(progress), 150.0D, 18.0D);
			return new Vec3(
					base.f_82479_ + Math.cos(angle) * radius,
					targetSurfaceY + 1.05D,
					base.f_82481_ + Math.sin(angle) * radius);
		}
		// REACQUIRE, JAMMED and every remaining phase share this axis, taken from home toward the
		// real target with its own seed.
		final Vec3 forward = approachDirection(targetX, targetZ,
				sequenceId ^ 0x5EA2C411L);
		final Vec3 side = perpendicular(forward);
		if (phase == NemesisOrbitPhase.REACQUIRE || phase == NemesisOrbitPhase.JAMMED)
		{
			// A wide asymmetric fan so each beam sweeps a different lane.
			final double expansion = phase == NemesisOrbitPhase.JAMMED ? 1.35D : 1.0D;
			final double sweep = triangleWave(phaseAgeTicks + index * 71.0D,
					240.0D + index * 50.0D);
			final double lateral;
			final double forwardOffset;
			if (index == 0)
			{
				lateral = sweep * 190.0D * expansion;
				forwardOffset = 0.0D;
			}
			else if (index == 1)
			{
				lateral = 64.0D * expansion;
				forwardOffset = sweep * 210.0D * expansion;
			}
			else
			{
				lateral = -76.0D * expansion + sweep * 72.0D * expansion;
				forwardOffset = -sweep * 190.0D * expansion;
			}
			return new Vec3(
					base.f_82479_ + side.f_82479_ * lateral + forward.f_82479_ * forwardOffset,
					targetSurfaceY + 1.05D,
					base.f_82481_ + side.f_82481_ * lateral + forward.f_82481_ * forwardOffset);
		}
		// In SWEEP and other phases the beams form a diagonal echelon: 82 blocks apart along the
		// axis and 38 apart sideways, each wobbling sideways by 22, 27 or 32 blocks.
		final double sweep = triangleWave(phaseAgeTicks + index * 61.0D,
				310.0D + index * 44.0D);
		final double lateral = (index - 1.0D) * 38.0D + sweep * (22.0D + index * 5.0D);
		final double forwardOffset = (index - 1.0D) * 82.0D;
		return new Vec3(
				base.f_82479_ + side.f_82479_ * lateral + forward.f_82479_ * forwardOffset,
				targetSurfaceY + 1.05D,
				base.f_82481_ + side.f_82481_ * lateral + forward.f_82481_ * forwardOffset);
	}

	/** The center scan target before per-beam offsets. */
	public static Vec3 mainScanTargetWorldPosition(
			final NemesisOrbitPhase phase,
			final long sequenceId,
			final double phaseAgeTicks,
			final double targetX,
			final double targetZ,
			final double targetSurfaceY,
			final double scanCenterX,
			final double scanCenterZ,
			final double scanSurfaceY,
			final int scanSectorIndex)
	{
		if (phase == NemesisOrbitPhase.SECTOR_SEARCH)
		{
			// The last sector uses a scripted entry, dwell and sweep; earlier sectors use the
			// simpler oscillation further down.
			final int sector = Mth.m_14045_(scanSectorIndex, 0, GLOBAL_SECTOR_COUNT - 1);
			if (sector == GLOBAL_SECTOR_COUNT - 1)
			{
				// Final local sector: enter from one side, dwell at the center, move into the
				// first lane, then sweep side to side while weaving along the approach axis.
				final Vec3 forward = approachDirection(targetX, targetZ, sequenceId);
				final Vec3 side = perpendicular(forward);
				final double age = Math.max(0.0D, phaseAgeTicks);
				final double localEntry = 72.0D;
				final double localDwell = 48.0D;
				final double sign =
						stableSigned(sequenceId ^ 0x10CA15EC70L) >= 0.0D ? 1.0D : -1.0D;
				final double side2;
				final double forward2;
				if (age < localEntry)
				{
					final double entry = smootherStep(age / localEntry);
					side2 = lerp(entry, sign * 190.0D, 0.0D);
					forward2 = lerp(entry, -72.0D, 0.0D);
				}
				else if (age < localEntry + localDwell)
				{
					side2 = 0.0D;
					forward2 = 0.0D;
				}
				else
				{
					// Timeline: ticks 0..72 glide in from 190 blocks to one side and 72 back;
					// 72..120 hold at the center; 120..180 move into the -118 lane with a small
					// forward bulge; then 140-tick sweeps follow. Example: age 200 gives sweepAge
					// 20, one seventh into an even sweep, moving from -118 toward +118.
					final double laneAge = age - (localEntry + localDwell);
					if (laneAge < 60.0D)
					{
						final double enter = smootherStep(laneAge / 60.0D);
						side2 = lerp(enter, 0.0D, -118.0D);
						forward2 = Math.sin(enter * Math.PI) * 18.0D;
					}
					else
					{
						final double sweepAge = laneAge - 60.0D;
						final double sweepProgress = (sweepAge % 140.0D) / 140.0D;
						final double travel = smootherStep(Mth.m_14008_(sweepProgress, 0.0D, 1.0D));
						// Odd-numbered sweeps run back the other way, so the point turns at each
						// edge instead of jumping. The forward weave has its own 210-tick period,
						// not in step with the sweeps.
						final boolean reverse = (((long) Math.floor(sweepAge / 140.0D)) & 1L) != 0L;
						side2 = reverse ? lerp(travel, 118.0D, -118.0D) : lerp(travel, -118.0D, 118.0D);
						forward2 = Math.sin(sweepAge * TAU / 210.0D) * 54.0D;
					}
				}
				return new Vec3(
						scanCenterX + side.f_82479_ * side2 + forward.f_82479_ * forward2,
						scanSurfaceY + 1.05D,
						scanCenterZ + side.f_82481_ * side2 + forward.f_82481_ * forward2);
			}

			// Addition binds before XOR, so each sector has its own fallback heading for when the
			// scan center is within a block of home.
			final Vec3 forward = approachDirection(scanCenterX, scanCenterZ,
					sequenceId ^ 0x1A1A5CA1L + sector * 0x2BL);
			final Vec3 side = perpendicular(forward);
			// Sector 0 gives a range of 242 blocks, while sector 3 gives 118.8 and uses the 120
			// floor. The seeded side offset stays fixed for the whole phase at up to 35% of the
			// range.
			final double range = Math.max(120.0D,
					sectorSearchRadius(sector) * 0.22D);
			final double travel = triangleWave(phaseAgeTicks, 420.0D);
			// sector * 0x43 is computed first, so sector 0 XORs with zero and uses the bare
			// sequenceId.
			final double sideOffset = stableSigned(sequenceId ^ sector * 0x43L) * range * 0.35D;
			return new Vec3(
					scanCenterX + forward.f_82479_ * travel * range + side.f_82479_ * sideOffset,
					scanSurfaceY + 1.05D,
					scanCenterZ + forward.f_82481_ * travel * range + side.f_82481_ * sideOffset);
		}
		if (phase == NemesisOrbitPhase.PING)
		{
			// The spiral measures age against a fixed 95 ticks, not the phase length, so the
			// radius reaches 24 blocks at tick 95 and stays there for the rest of the ping.
			final double progress = smootherStep(Mth.m_14008_(phaseAgeTicks / 95.0D, 0.0D, 1.0D));
			final double angle = stableAngle(sequenceId ^ 0x50494E47L);
			final double radius = lerp(progress, 165.0D, 24.0D);
			return new Vec3(
					targetX + Math.cos(angle) * radius,
					targetSurfaceY + 1.05D,
					targetZ + Math.sin(angle) * radius);
		}
		if (phase == NemesisOrbitPhase.TRACE)
		{
			// Glides from the scan center to the target over TRACE_TICKS with eased progress. At
			// age 30 of 60 the point is exactly halfway.
			final double progress = smootherStep(Mth.m_14008_(phaseAgeTicks / Math.max(1.0D, TRACE_TICKS), 0.0D, 1.0D));
			return new Vec3(
					lerp(progress, scanCenterX, targetX),
					targetSurfaceY + 1.05D,
					lerp(progress, scanCenterZ, targetZ));
		}
		if (phase == NemesisOrbitPhase.REACQUIRE || phase == NemesisOrbitPhase.JAMMED)
		{
			final Vec3 forward = approachDirection(scanCenterX, scanCenterZ,
					sequenceId ^ 0x2EC0A11L);
			// Applies only a small jitter along the axis: ±8 blocks when reacquiring or ±16 when
			// jammed, over a 180-tick wave.
			final double distance = triangleWave(phaseAgeTicks, 180.0D)
					* (phase == NemesisOrbitPhase.JAMMED ? 16.0D : 8.0D);
			return new Vec3(
					scanCenterX + forward.f_82479_ * distance,
					scanSurfaceY + 1.05D,
					scanCenterZ + forward.f_82481_ * distance);
		}

		// A five-lane back-and-forth grid around the scan center, interrupted by intercept sweeps.
		final Vec3 forward = approachDirection(targetX, targetZ, sequenceId);
		final Vec3 side = perpendicular(forward);
		// The intercept checks come before the grid. During a warning the point parks 270 blocks
		// to one side, and during the sweep it crosses to the other side; both are centered on the
		// real target, not the scan center.
		if (isInterceptWarningWindow(sequenceId, phaseAgeTicks))
		{
			final double lateral = -270.0D;
			return new Vec3(
					targetX + side.f_82479_ * lateral,
					targetSurfaceY + 1.05D,
					targetZ + side.f_82481_ * lateral);
		}
		if (isInterceptWindow(sequenceId, phaseAgeTicks))
		{
			// Example: age 820 in cycle 0 gives progress (820 - 620) / 400 = 0.5, which eases to
			// 0.5, so lateral is 0 and the point passes over the target.
			final double progress = interceptProgress(phaseAgeTicks);
			final double lateral = lerp(smootherStep(progress), -270.0D, 270.0D);
			return new Vec3(
					targetX + side.f_82479_ * lateral,
					targetSurfaceY + 1.05D,
					targetZ + side.f_82481_ * lateral);
		}
		final double cellTicks = 250.0D;
		final double columns = 5.0D;
		// Each lane lasts 250 ticks, and the five lanes repeat every 1250. Example: age 600 is
		// lane 2 with cell progress 0.4 and travel (0.4 - 0.18) / 0.64 = 0.34375.
		final int lane = Math.floorMod((int) Math.floor(phaseAgeTicks / cellTicks), (int) columns);
		final double cellProgress = (phaseAgeTicks % cellTicks) / cellTicks;
		final double dwell = 0.18D;
		// The first and last 18% of each cell hold still at the lane ends, and travel spans the
		// middle 64%.
		final double travel = Mth.m_14008_((cellProgress - dwell) / (1.0D - dwell * 2.0D), 0.0D, 1.0D);
		final double smooth = smootherStep(travel);
		// Even lanes run from -285 to +285 and odd lanes run back. Lanes step forward 110 blocks
		// at a time, from -220 to +220.
		final double lateral = (lane % 2 == 0) ? lerp(smooth, -285.0D, 285.0D)
				: lerp(smooth, 285.0D, -285.0D);
		final double forwardOffset = -220.0D + lane * 110.0D;
		return new Vec3(
				scanCenterX + side.f_82479_ * lateral + forward.f_82479_ * forwardOffset,
				targetSurfaceY + 1.05D,
				scanCenterZ + side.f_82481_ * lateral + forward.f_82481_ * forwardOffset);
	}

	/** Adds a horizontal sinusoidal wobble whose amplitude grows with jammer strength. */
	public static Vec3 applyJammerWobble(
			final Vec3 target,
			final int beamIndex,
			final double phaseAgeTicks,
			final float jammerStrength)
	{
		// Null targets, and strengths at or below 0.01, return the input unchanged.
		if (target == null || jammerStrength <= 0.01F)
		{
			return target;
		}
		final float strength = Mth.m_14036_(jammerStrength, 0.0F, 1.0F);
		final double age = Math.max(0.0D, phaseAgeTicks);
		// Amplitude runs from about 14 blocks up to 68 at strength 1. X and Z use different rates
		// and per-beam phase offsets, so each beam traces its own horizontal loop while Y is
		// untouched.
		final double amplitude = 14.0D + strength * 54.0D;
		final double x = Math.sin(age * 0.33D + beamIndex * 1.91D) * amplitude;
		final double z = Math.sin(age * 0.27D + beamIndex * 2.47D + 1.3D) * amplitude;
		return target.m_82520_(x, 0.0D, z);
	}

	/**
	 * Four rotating spotlight targets around the target. During acquisition and decoy lock the
	 * ring closes in; in the other phases it pulses at a small radius.
	 */
	public static Vec3 lockSpotlightTargetWorldPosition(
			final int spotlightIndex,
			final NemesisOrbitPhase phase,
			final long sequenceId,
			final double phaseAgeTicks,
			final double phaseProgress,
			final double targetX,
			final double targetZ,
			final double targetSurfaceY)
	{
		final int index = Math.floorMod(spotlightIndex, LOCK_SPOTLIGHT_COUNT);
		final double progress = smootherStep(Mth.m_14008_(phaseProgress, 0.0D, 1.0D));
		final double radius;
		// Acquired and decoy lock close the ring from 96 to 7 blocks over the phase.
		// Authorization, interdiction and all other phases breathe around 9, 12 and 7.5 blocks on
		// 120-, 180- and 160-tick sine periods.
		if (phase == NemesisOrbitPhase.ACQUIRED || phase == NemesisOrbitPhase.DECOY_LOCK)
		{
			radius = lerp(progress, 96.0D, 7.0D);
		}
		else if (phase == NemesisOrbitPhase.AUTHORIZATION)
		{
			radius = 9.0D + Math.sin(phaseAgeTicks * TAU / 120.0D) * 1.6D;
		}
		else if (phase == NemesisOrbitPhase.INTERDICTION)
		{
			radius = 12.0D + Math.sin(phaseAgeTicks * TAU / 180.0D) * 2.2D;
		}
		else
		{
			radius = 7.5D + Math.sin(phaseAgeTicks * TAU / 160.0D) * 1.5D;
		}
		// The ring turns once every 320 ticks from a seeded start angle, with the four spotlights
		// 90 degrees apart.
		final double rotation = stableAngle(sequenceId ^ 0x10CC5A17L)
				+ phaseAgeTicks * TAU / 320.0D;
		final double angle = rotation + index * TAU / LOCK_SPOTLIGHT_COUNT;
		return new Vec3(
				targetX + Math.cos(angle) * radius,
				targetSurfaceY + 1.05D,
				targetZ + Math.sin(angle) * radius);
	}

	/**
	 * Uses the target as the scan center and passes the last sector, so a SECTOR_SEARCH phase
	 * follows the scripted final-sector pattern.
	 */
	public static Vec3 scanTargetWorldPosition(
			final NemesisOrbitPhase phase,
			final long sequenceId,
			final double phaseAgeTicks,
			final double targetX,
			final double targetZ,
			final double surfaceY)
	{
		return mainScanTargetWorldPosition(phase, sequenceId, phaseAgeTicks,
				targetX, targetZ, surfaceY, targetX, targetZ, surfaceY, GLOBAL_SECTOR_COUNT - 1);
	}

	public static boolean isInterceptWarningWindow(
			final long sequenceId,
			final double phaseAgeTicks)
	{
		// Negative ages are never inside a window.
		if (phaseAgeTicks < 0.0D)
		{
			return false;
		}
		final long cycle = interceptCycle(phaseAgeTicks);
		// Example: age 1700 is cycle 1 with cycleAge 580, inside the 520..620 warning. Cycle 1 is
		// odd and therefore always selected.
		final double cycleAge = phaseAgeTicks - cycle * (long) INTERCEPT_CYCLE_TICKS;
		return interceptCycleSelected(sequenceId, cycle)
				&& cycleAge >= INTERCEPT_START_TICK - INTERCEPT_WARNING_TICKS
				&& cycleAge < INTERCEPT_START_TICK;
	}

	public static boolean isInterceptWindow(final long sequenceId, final double phaseAgeTicks)
	{
		if (phaseAgeTicks < 0.0D)
		{
			return false;
		}
		final long cycle = interceptCycle(phaseAgeTicks);
		final double cycleAge = phaseAgeTicks - cycle * (long) INTERCEPT_CYCLE_TICKS;
		return interceptCycleSelected(sequenceId, cycle)
				&& cycleAge >= INTERCEPT_START_TICK
				&& cycleAge < INTERCEPT_START_TICK + INTERCEPT_DURATION_TICKS;
	}

	public static boolean isInterceptTrackingFrozen(
			final long sequenceId,
			final double phaseAgeTicks)
	{
		// Tracking holds through the warning and the full intercept sweep.
		return isInterceptWarningWindow(sequenceId, phaseAgeTicks)
				|| isInterceptWindow(sequenceId, phaseAgeTicks);
	}

	public static long interceptCycle(final double phaseAgeTicks)
	{
		return (long) Math.floor(Math.max(0.0D, phaseAgeTicks) / (double) INTERCEPT_CYCLE_TICKS);
	}

	private static boolean interceptCycleSelected(final long sequenceId, final long cycle)
	{
		// Odd cycles always intercept; even cycles intercept unless the seeded roll is low.
		return (cycle & 1L) == 1L
				|| stableSigned(sequenceId ^ (cycle * 0x6A09E667F3BCC909L)) > -0.25D;
	}

	public static double interceptProgress(final double phaseAgeTicks)
	{
		// Uses the raw age. A negative age falls in cycle 0 with a negative cycle age and clamps
		// to 0, as do ages before the sweep start; ages past the sweep clamp to 1.
		final long cycle = interceptCycle(phaseAgeTicks);
		final double cycleAge = phaseAgeTicks - cycle * (long) INTERCEPT_CYCLE_TICKS;
		return Mth.m_14008_((cycleAge - INTERCEPT_START_TICK) / INTERCEPT_DURATION_TICKS, 0.0D, 1.0D);
	}

	public static double stableAngle(final long seed)
	{
		// A zero seed is swapped for a fixed non-zero constant before mixing. The low 53 bits of
		// the mixed value, at most 2^53 - 1, are divided by exactly that maximum, so the angle
		// covers 0..TAU inclusive.
		long value = mix64(seed == 0L ? 5639999068496810828L : seed);
		final long magnitude = value & 0x001F_FFFF_FFFF_FFFFL;
		final double normalized = magnitude / 9_007_199_254_740_991.0D;
		return normalized * TAU;
	}

	public static double stableSigned(final long seed)
	{
		// Returns the sine of the seeded angle, a value in -1..1 that callers use as a signed
		// scale or compare against a threshold.
		return Math.sin(stableAngle(seed));
	}

	public static long mix64(long x)
	{
		// Each step adds, or xor-shifts and then multiplies by an odd constant. Long overflow
		// wraps as Java defines, and nearby seeds come out with well-spread bits.
		x += 0x9E3779B97F4A7C15L;
		x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
		x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
		return x ^ (x >>> 31);
	}

	public static double smootherStep(final double value)
	{
		final double t = Mth.m_14008_(value, 0.0D, 1.0D);
		// The quintic 6t^5 - 15t^4 + 10t^3 maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at
		// both ends. Example: 0.25 gives 0.015625 * 6.625 = 0.103515625.
		return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
	}

	private static double triangleWave(final double age, final double periodTicks)
	{
		// Periods below one tick are raised to one, so the division never blows up.
		final double period = Math.max(1.0D, periodTicks);
		final double phase = age / period;
		final double fraction = phase - Math.floor(phase);
		// The linear wave goes from -1 at the cycle start to +1 at its middle and back to -1 at
		// its end; floor keeps the fraction in 0..1 even for negative ages. Easing the absolute
		// value and restoring the sign slows the output near 0 and near ±1. Example: a quarter
		// into the cycle gives 0, three-eighths gives 0.5.
		final double signed = fraction < 0.5D ? fraction * 4.0D - 1.0D : 3.0D - fraction * 4.0D;
		return Math.copySign(smootherStep(Math.abs(signed)), signed);
	}

	private static double lerp(final double progress, final double start, final double end)
	{
		// No clamping here: every caller in this class passes a smootherStep result, which already
		// lies in 0..1.
		return start + (end - start) * progress;
	}

	/** A cubic Bezier path, sampled with smoother-step easing. */
	public record Path(Vec3 start, Vec3 control1, Vec3 control2, Vec3 end)
	{
		/**
		 * Progress outside 0..1 is clamped inside cubicBezier, so sampling past the end returns
		 * the end point.
		 */
		public Vec3 sample(final double progress)
		{
			return NemesisPresentationMath.cubicBezier(start, control1, control2, end, progress);
		}
	}
}
