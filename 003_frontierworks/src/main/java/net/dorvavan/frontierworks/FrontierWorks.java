/*
 * Mod entry point that Forge constructs: it hands the mod event bus to the content registry, sets
 * up networking, then attaches command and oil-world handlers to the game-wide Forge bus.
 */
package net.dorvavan.frontierworks;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.command.FrontierWorksCommands;
import net.dorvavan.frontierworks.common.network.FWNetwork;
import net.dorvavan.frontierworks.common.world.FrontierOilWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(FrontierWorks.MODID)
public class FrontierWorks {
    public static final String MODID = "frontierworks";

    public FrontierWorks() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        FWContent.register(modBus);
        FWNetwork.register();

        // addListener infers each event type from the referenced method's single parameter, so
        // each of these methods must take exactly one event argument.
        MinecraftForge.EVENT_BUS.addListener(FrontierWorksCommands::register);
        MinecraftForge.EVENT_BUS.addListener(FrontierOilWorld::onChunkLoad);
        MinecraftForge.EVENT_BUS.addListener(FrontierOilWorld::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(FrontierOilWorld::onServerStopping);
    }
}
