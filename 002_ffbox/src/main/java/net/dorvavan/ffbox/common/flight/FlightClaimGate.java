/*
 * Every fifth tick on the server, it checks a player whose ability flag f_35935_ is set and for
 * whom both m_7500_ and m_5833_ are false. If that player stands outside land claimed by
 * themselves or their party, the flag is cleared and a hidden 200-tick effect is applied. A red
 * warning is shown at most once every three seconds. The check runs only when the
 * openpartiesandclaims mod is loaded, and OpacClaimBridge does the claim lookup.
 */
package net.dorvavan.ffbox.common.flight;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffbox")
public final class FlightClaimGate {

    private static final String OPAC_MODID = "openpartiesandclaims";
    private static final int CHECK_INTERVAL = 5;
    private static final int SLOWFALL_TICKS = 200;
    private static final long WARN_COOLDOWN_MS = 3000L;

    /**
     * Time of the last warning, in milliseconds, for each player UUID that has been warned.
     */
    private static final Map<UUID, Long> LAST_WARN = new ConcurrentHashMap<>();
    /**
     * Null until first needed, then holds the ModList answer for all later ticks.
     */
    private static Boolean opacLoaded;

    private FlightClaimGate() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) {
            return;
        }
        if (!(event.player instanceof ServerPlayer sp)) {
            return;
        }
        // Uses f_19797_ modulo 5, so a player at counter 10 is checked and one at 11 is not.
        if (sp.f_19797_ % CHECK_INTERVAL != 0) {
            return;
        }

        if (!sp.m_150110_().f_35935_ || sp.m_7500_() || sp.m_5833_()) {
            return;
        }

        if (opacLoaded == null) {
            opacLoaded = ModList.get().isLoaded(OPAC_MODID);
        }
        if (!opacLoaded) {
            return;
        }

        // Reached only once opacLoaded is true, so OpacClaimBridge is called only when the mod is
        // present.
        if (OpacClaimBridge.isInOwnOrPartyClaim(sp)) {
            return;
        }

        sp.m_150110_().f_35935_ = false;
        sp.m_6885_();
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19591_, SLOWFALL_TICKS, 0, true, false, true));

        long now = System.currentTimeMillis();
        Long last = LAST_WARN.get(sp.m_20148_());
        // After a warning at 0 ms, the next comes no earlier than 3000 ms; a check at 2000 ms
        // still clears the flag but sends no message.
        if (last == null || now - last >= WARN_COOLDOWN_MS) {
            LAST_WARN.put(sp.m_20148_(), now);
            sp.m_5661_(
                    Component.m_237113_("Creative flight only works on your own claimed land.")
                            .m_130940_(ChatFormatting.RED),
                    true);
        }
    }
}
