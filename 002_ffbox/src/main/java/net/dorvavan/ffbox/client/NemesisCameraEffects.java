/*
 * Adds a slow camera sway on the client whenever a Nemesis orbital or planetary event is visible,
 * by nudging pitch, yaw and roll each time camera angles are computed. The handler reads shared
 * state from NemesisOrbitClientState and NemesisPlanetaryClientState. When a planetary event is
 * active, its branch runs and returns before the orbital branch. Orbital shake multiplies a
 * distance falloff from proximityIntensity by a per-phase weight from phaseMultiplier. Both
 * branches add the orbit state's event impulse and then scale by SHAKE_MULTIPLIER.
 */
package net.dorvavan.ffbox.client;

import net.dorvavan.ffbox.common.nemesis.NemesisOrbitPhase;
import net.dorvavan.ffbox.common.nemesis.NemesisPlanetaryPhase;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffbox", value = Dist.CLIENT)
public final class NemesisCameraEffects {
	// Global client-side intensity multiplier for all Nemesis camera shake effects; 0 or less disables them.
	public static float SHAKE_MULTIPLIER = 1.0F;
	private NemesisCameraEffects() {
	}

	@SubscribeEvent
	public static void onCameraAngles(final ViewportEvent.ComputeCameraAngles event) {
		// Returns before touching the client when shaking is disabled or neither effect state has
		// anything to show.
		if (SHAKE_MULTIPLIER <= 0.0F || !(NemesisOrbitClientState.hasVisibleState() || NemesisPlanetaryClientState.active())) {
			return;
		}
		final Minecraft minecraft = Minecraft.m_91087_();
		final LocalPlayer player = minecraft.f_91074_;
		// There is no player or level on menus or while a world loads.
		if (player == null || minecraft.f_91073_ == null) {
			return;
		}
		final float partialTick = (float) event.getPartialTick();
		if (NemesisPlanetaryClientState.active()) {
			final double time = minecraft.f_91073_.m_46467_() + partialTick;
			final NemesisPlanetaryPhase planetaryPhase = NemesisPlanetaryClientState.phase();
			final float severity = NemesisPlanetaryClientState.severity();
			final Vec3 beam = NemesisPlanetaryClientState.beamTarget(partialTick);
			final double beamDistance = Math.hypot(player.m_20185_() - beam.f_82479_, player.m_20189_() - beam.f_82481_);
			// The weight is 1 within 256 blocks, 0.04 beyond 5000 and linear between. At 2628
			// blocks, the midpoint, it is 0.52.
			final float distanceWeight = beamDistance <= 256.0D ? 1.0F : beamDistance >= 5000.0D ? 0.04F : (float) Mth.m_144851_(beamDistance, 256.0D, 5000.0D, 1.0D, 0.04D);
			float basePressure = switch (planetaryPhase) {
				// Each phase has its own base plus a severity term. CHARGE, VENTING and RETURNING
				// keep a minimum distance weight so distant players still feel them, while PURGE
				// fades fully with distance.
				case CHARGE -> (0.036F + severity * 0.018F + (float) NemesisPlanetaryClientState.chargeProgress(partialTick) * 0.022F) * Math.max(0.20F, distanceWeight);
				case PURGE -> (0.105F + severity * 0.038F) * distanceWeight;
				case VENTING -> (0.018F + severity * 0.004F) * Math.max(0.16F, distanceWeight);
				case RETURNING -> 0.008F * Math.max(0.12F, distanceWeight);
				case INACTIVE -> 0.0F;
			};
			float pressure = basePressure + NemesisOrbitClientState.eventImpulse(partialTick);
			pressure *= SHAKE_MULTIPLIER;
			// Three sines with different frequencies and offsets drive the three axes, so the axes
			// move out of step with each other.
			final float slowA = (float) Math.sin(time * 0.071D);
			final float slowB = (float) Math.sin(time * 0.043D + 1.4D);
			final float slowC = (float) Math.sin(time * 0.031D + 2.8D);
			event.setPitch(event.getPitch() + slowA * pressure * 0.82F);
			event.setYaw(event.getYaw() + slowB * pressure * 0.58F);
			event.setRoll(event.getRoll() + slowC * pressure * 1.06F);
			return;
		}
		final Vec3 eye = player.m_20299_(partialTick);
		final double distance = NemesisOrbitClientState.currentDistanceToCamera(eye, partialTick);
		final double altitude = NemesisOrbitClientState.currentAltitudeAboveTarget(partialTick);
		// The nearer of camera distance and altitude above the target decides proximity.
		final double relevant = Math.min(distance, altitude);
		final float proximity = proximityIntensity(relevant);
		final NemesisOrbitPhase currentPhase = NemesisOrbitClientState.currentPhase();
		final float phase = phaseMultiplier(currentPhase);
		final float impulse = NemesisOrbitClientState.eventImpulse(partialTick);
		final double targetDistance = Math.hypot(player.m_20185_() - NemesisOrbitClientState.targetX(), player.m_20189_() - NemesisOrbitClientState.targetZ());
		// This applies only during INTERDICTION within 896 blocks of the target. Doctrine tier 4
		// and above gives a floor rising from 0.34 at 896 blocks to 1.32 at 192. Tier 3 gives 0.10
		// at 768 blocks or more, rising to 0.48 at 192. Lower tiers get none. At 544 blocks, tier
		// 4 gives 0.83.
		final float siegeFloor = currentPhase == NemesisOrbitPhase.INTERDICTION && targetDistance < 896.0D
				? NemesisOrbitClientState.doctrineTier() >= 4
					? (float) Mth.m_144851_(targetDistance, 896.0D, 192.0D, 0.34D, 1.32D)
					: NemesisOrbitClientState.doctrineTier() >= 3
						? (float) Mth.m_144851_(targetDistance, 768.0D, 192.0D, 0.10D, 0.48D)
						: 0.0F
				: 0.0F;
		// The siege floor replaces the proximity term only when it is larger. For example, full
		// proximity in LOCK gives 1.0, and the impulse is added before the multiplier is applied.
		float amplitude = (Math.max(proximity * phase, siegeFloor) + impulse) * SHAKE_MULTIPLIER;
		if (amplitude <= 0.0001F) {
			return;
		}
		final double time = minecraft.f_91073_.m_46467_() + partialTick;
		final float slowA = (float) Math.sin(time * 0.092D);
		final float slowB = (float) Math.sin(time * 0.061D + 1.7D);
		final float slowC = (float) Math.sin(time * 0.047D + 3.1D);
		event.setPitch(event.getPitch() + slowA * amplitude * 0.62F + slowC * amplitude * 0.18F);
		event.setYaw(event.getYaw() + slowB * amplitude * 0.42F);
		event.setRoll(event.getRoll() + slowC * amplitude * 0.78F);
	}

	// Full intensity within 2300 blocks, fading out in steps to zero at 8000 blocks.
	private static float proximityIntensity(final double distance) {
		// NaN or infinite distances yield no shake.
		if (!Double.isFinite(distance) || distance >= 8000.0D) {
			return 0.0F;
		}
		if (distance >= 5000.0D) {
			return (float) Mth.m_144851_(distance, 8000.0D, 5000.0D, 0.0D, 0.18D);
		}
		// At 4100 blocks this band gives 0.18 + 0.5 × 0.34 = 0.35.
		if (distance >= 3200.0D) {
			return (float) Mth.m_144851_(distance, 5000.0D, 3200.0D, 0.18D, 0.52D);
		}
		if (distance >= 2300.0D) {
			return (float) Mth.m_144851_(distance, 3200.0D, 2300.0D, 0.52D, 1.0D);
		}
		return 1.0F;
	}

	/**
	 * Weights rise through the search and lock phases, peak at 1.28 in INTERDICTION and fall off
	 * on the way out. Phases weighted 0 get no proximity shake, only the event impulse.
	 */
	private static float phaseMultiplier(final NemesisOrbitPhase phase) {
		return switch (phase) {
			case DORMANT, HOME, AWAKENING -> 0.0F;
			case DEORBIT -> 0.10F;
			case APPROACH -> 0.24F;
			case SECTOR_TRANSFER -> 0.20F;
			case SECTOR_SEARCH -> 0.30F;
			case PING -> 0.38F;
			case SWEEP -> 0.55F;
			case TRACE -> 0.72F;
			case REACQUIRE -> 0.66F;
			case JAMMED -> 0.82F;
			case DECOY_LOCK -> 0.76F;
			case ACQUIRED -> 0.88F;
			case LOCK -> 1.00F;
			case AUTHORIZATION -> 1.16F;
			case INTERDICTION -> 1.28F;
			case RETRACT -> 0.72F;
			case EGRESS -> 0.42F;
			case RETURN -> 0.12F;
		};
	}
}
