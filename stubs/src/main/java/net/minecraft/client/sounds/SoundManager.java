// Stand-in for Minecraft 1.20.1's SoundManager: only the members this project calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * No audio: keeps the sounds that are playing. With no clip to run out, a sound that does not loop
 * plays for one tick; a looping one plays until stopped. A tickable sound is ticked each client
 * tick while it plays and ends when it stops.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> justStarted = new ArrayList<>();

    // play
    public synchronized void m_120367_(SoundInstance sound) {
        if (!playing.contains(sound)) {
            playing.add(sound);
            justStarted.add(sound);
        }
    }

    // isActive
    public synchronized boolean m_120403_(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Host: one client tick of the sound engine. */
    public synchronized void tick() {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.m_7801_()) {
                    tickable.m_7788_();
                }
                if (tickable.m_7801_() || !sound.m_7775_() && !justStarted.contains(sound)) {
                    playing.remove(sound);
                }
            } else if (!sound.m_7775_() && !justStarted.contains(sound)) {
                playing.remove(sound);
            }
        }
        justStarted.clear();
    }

    /** Host: the sounds playing now. */
    public synchronized List<SoundInstance> playing() {
        return List.copyOf(playing);
    }
}
