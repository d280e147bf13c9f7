// Stand-in for Minecraft 1.20.1's AbstractSoundInstance: only the members this project calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource f_119571_;
    protected final RandomSource f_235065_;
    // volume
    protected float f_119573_ = 1.0F;
    // pitch
    protected float f_119574_ = 1.0F;
    // x
    protected double f_119575_;
    // y
    protected double f_119576_;
    // z
    protected double f_119577_;
    // looping
    protected boolean f_119578_;
    // delay
    protected int f_119579_;
    // relative
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.f_119571_ = source;
        this.f_235065_ = random;
    }

    /**
     * This accessor exists only in the stub: this class keeps the SoundEvent itself, while
     * Minecraft's keeps only the event's location.
     */
    public SoundEvent sound() {
        return sound;
    }

    @Override
    public SoundSource m_8070_() {
        return f_119571_;
    }

    @Override
    public boolean m_7775_() {
        return f_119578_;
    }

    @Override
    public float m_7769_() {
        return f_119573_;
    }

    @Override
    public float m_7783_() {
        return f_119574_;
    }

    @Override
    public double m_7772_() {
        return f_119575_;
    }

    @Override
    public double m_7780_() {
        return f_119576_;
    }

    @Override
    public double m_7778_() {
        return f_119577_;
    }
}
