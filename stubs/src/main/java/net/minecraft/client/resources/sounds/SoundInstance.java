// Stand-in for Minecraft 1.20.1's SoundInstance: only the members this project calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    // getSource
    SoundSource m_8070_();

    // isLooping
    boolean m_7775_();

    // getVolume
    float m_7769_();

    // getPitch
    float m_7783_();

    // getX
    double m_7772_();

    // getY
    double m_7780_();

    // getZ
    double m_7778_();
}
