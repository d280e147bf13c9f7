/*
 * A tickable sound, looping by default, whose volume and pitch glide toward target values each
 * tick, so callers can fade it in, retune it and fade it out before it stops itself.
 */
package net.dorvavan.ffbox.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public final class NemesisLoopingSoundInstance extends AbstractTickableSoundInstance {
	private float targetVolume;
	private float targetPitch;
	private boolean stopping;

	public NemesisLoopingSoundInstance(final SoundEvent sound, final SoundSource source) {
		this(sound, source, true);
	}

	public NemesisLoopingSoundInstance(final SoundEvent sound, final SoundSource source, final boolean looping) {
		super(sound, source, RandomSource.m_216327_());
		this.f_119578_ = looping;
		// It starts with no repeat delay, silent and at pitch 1, so a later setTargets fades it in
		// rather than starting it loud.
		this.f_119579_ = 0;
		this.f_119582_ = true;
		this.f_119575_ = 0.0;
		this.f_119576_ = 0.0;
		this.f_119577_ = 0.0;
		this.f_119573_ = 0.0F;
		this.f_119574_ = 1.0F;
		this.targetVolume = 0.0F;
		this.targetPitch = 1.0F;
	}

	public void setImmediate(final float volume, final float pitch) {
		this.f_119573_ = Mth.m_14036_(volume, 0.0F, 1.0F);
		this.f_119574_ = Mth.m_14036_(pitch, 0.25F, 2.0F);
		this.targetVolume = this.f_119573_;
		this.targetPitch = this.f_119574_;
		this.stopping = false;
	}

	public void setTargets(final float volume, final float pitch) {
		this.targetVolume = Mth.m_14036_(volume, 0.0F, 1.0F);
		this.targetPitch = Mth.m_14036_(pitch, 0.25F, 2.0F);
		this.stopping = false;
	}

	public void fadeOutAndStop() {
		this.targetVolume = 0.0F;
		this.stopping = true;
	}

	@Override
	public void m_7788_() {
		// Each tick closes 8% of the volume gap and 6% of the pitch gap. Rising from 0 toward 1,
		// the volume is 0.08 after one tick.
		this.f_119573_ += (this.targetVolume - this.f_119573_) * 0.08F;
		this.f_119574_ += (this.targetPitch - this.f_119574_) * 0.06F;
		// Fading from full volume drops below 0.008 after 58 ticks, and then the sound stops.
		// Calling setTargets or setImmediate first cancels the pending stop.
		if (this.stopping && this.f_119573_ < 0.008F) {
			m_119609_();
		}
	}
}
