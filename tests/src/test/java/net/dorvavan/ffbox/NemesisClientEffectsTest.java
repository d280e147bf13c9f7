package net.dorvavan.ffbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.dorvavan.ffbox.client.NemesisLoopingSoundInstance;
import net.dorvavan.ffbox.client.NemesisOrbitClientState;
import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.nemesis.NemesisOrbitPhase;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B2, client half: a visual event sent to the local player plays the Nemesis cues and shakes the camera while it lasts. */
class NemesisClientEffectsTest {
    private final MinecraftServer server = NemesisHost.server();
    private final NemesisHost.Op op = new NemesisHost.Op();
    private final Minecraft client = Minecraft.m_91087_();

    @AfterEach
    void calmDown() {
        op.run("ffbox_nemesis_hard_clear");
    }

    private Set<SoundEvent> playing(boolean looping) {
        return client.m_91106_().playing().stream().filter(s -> s instanceof NemesisLoopingSoundInstance && s.m_7775_() == looping)
                .map(s -> ((AbstractSoundInstance) s).sound()).collect(Collectors.toSet());
    }

    /** How far one frame's camera turns away from the local player's own pitch and yaw. */
    private float shake() {
        client.renderFrame(0.5F, 0, 0);
        Camera camera = client.f_91063_.m_109153_();
        return Math.abs(camera.m_90589_() - client.f_91074_.m_146909_()) + Math.abs(camera.m_90590_() - client.f_91074_.m_146908_());
    }

    @Test
    void anEventInTheAwakeningPlaysItsCuesAndShakesTheCameraUntilItFades() {
        ServerPlayer target = NemesisHost.player("FxWake", -5300.5D, 5300.5D);
        // A client that joins late: its tick counter is past the events earlier tests sent.
        target.f_19797_ = server.m_129921_() + 200;
        client.joinLocal(target);
        op.run("ffbox_nemesis_hard_clear");
        server.tick(5);

        op.run("ffbox_nemesis_awaken_now FxWake");
        server.tickOnce();
        assertTrue(playing(false).contains(FFContent.NEMESIS_AWAKEN_INTRO.get()), playing(false).toString());
        server.tick(20);
        assertEquals(0.0F, shake(), 1e-6F, "the awakening alone does not shake the camera");

        assertEquals(1, op.run("ffbox_nemesis_event_at FxWake lock_acquired 3"));
        assertTrue(playing(false).contains(FFContent.NEMESIS_SPOTTED_STING.get()), playing(false).toString());
        assertTrue(playing(true).contains(FFContent.NEMESIS_LOCK_ALARM.get()), playing(true).toString());
        List<Float> shakes = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            server.tickOnce();
            shakes.add(shake());
        }
        assertTrue(shakes.subList(0, 60).stream().allMatch(s -> s > 0.0F), shakes.toString());
        assertTrue(shakes.subList(85, 100).stream().allMatch(s -> s == 0.0F), shakes.toString());
        // The alarm belongs to lock phases: it fades out here, and the one-shots have ended.
        assertEquals(Set.of(), playing(true));
        assertEquals(Set.of(), playing(false));
        assertEquals(NemesisOrbitPhase.AWAKENING, NemesisOrbitClientState.currentPhase());
    }
}
