/*
 * Entry point the mod loader builds once at startup: it logs the build id, registers content on
 * the mod event bus, sets up networking, and registers nine singleton listeners on the global game
 * event bus so their handlers receive runtime events. All of this runs in the constructor, so it
 * is complete before any later loading events fire.
 */
package net.dorvavan.ffbox;

import com.mojang.logging.LogUtils;

import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.combat.FrontierAgeScaling;
import net.dorvavan.ffbox.common.nemesis.AlbedoGuide;
import net.dorvavan.ffbox.common.nemesis.NemesisCombatantManager;
import net.dorvavan.ffbox.common.nemesis.NemesisOrbitCommand;
import net.dorvavan.ffbox.common.nemesis.NemesisOrbitManager;
import net.dorvavan.ffbox.common.nemesis.NemesisPlanetaryAnnihilationManager;
import net.dorvavan.ffbox.common.nemesis.NemesisSectorHeatManager;
import net.dorvavan.ffbox.common.performance.BlockEntityTickerLeakGuard;
import net.dorvavan.ffbox.common.tpa.FFTpaManager;
import net.dorvavan.ffbox.network.FFBoxNetwork;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(FFBox.MODID)
public class FFBox {
    /**
     * Literal "ffbox" is repeated in the client subscriber annotations, so a change here must be
     * made there as well.
     */
    public static final String MODID = "ffbox";
    public static final String BUILD_ID = "1.2.9-ticker-guard";
    private static final org.slf4j.Logger LOGGER = LogUtils.getLogger();

    public FFBox() {
        // Logged at warn level so the build id stands out in the startup log.
        LOGGER.warn("[FFBOX_BUILD] loading build={}", BUILD_ID);
        // FFContent must register on this mod bus, not the game bus, so that its registry entries
        // are created during loading.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Content registration on the mod bus.
        FFContent.register(modEventBus);

        // Networking.
        FFBoxNetwork.register();

        // Forge-bus listeners that fire at runtime.
        MinecraftForge.EVENT_BUS.register(FFTpaManager.INSTANCE);
        // Each INSTANCE is passed as an object, so its non-static subscriber methods receive
        // events. The order of these calls fixes nothing beyond registration order.
        MinecraftForge.EVENT_BUS.register(NemesisOrbitManager.INSTANCE);
        MinecraftForge.EVENT_BUS.register(NemesisPlanetaryAnnihilationManager.INSTANCE);
        MinecraftForge.EVENT_BUS.register(NemesisOrbitCommand.INSTANCE);
        MinecraftForge.EVENT_BUS.register(NemesisSectorHeatManager.INSTANCE);
        MinecraftForge.EVENT_BUS.register(NemesisCombatantManager.INSTANCE);
        MinecraftForge.EVENT_BUS.register(AlbedoGuide.INSTANCE);
        MinecraftForge.EVENT_BUS.register(FrontierAgeScaling.INSTANCE);
        MinecraftForge.EVENT_BUS.register(BlockEntityTickerLeakGuard.INSTANCE);
    }
}
