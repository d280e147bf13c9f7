/*
 * Client-only setup that binds every menu type from FWContent to a screen factory and attaches a
 * renderer to the oil pump block entity. Forge finds the static handler through the subscriber
 * annotation, which limits it to the client distribution and the mod bus. Each binding pairs a
 * registry lookup with a lambda that forwards the menu, player inventory and title into a screen
 * constructor.
 */
package net.dorvavan.frontierworks.client;

import net.dorvavan.frontierworks.FrontierWorks;
import net.dorvavan.frontierworks.common.FWContent;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = FrontierWorks.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    /**
     * The private constructor leaves the class as a holder for static handlers that is never
     * instantiated.
     */
    private ClientSetup() {
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the body to the main thread instead of the parallel worker that
        // delivers the event. Registration is finished by client setup, so each get() here
        // resolves.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(
                    FWContent.POWERED_MACHINE_MENU.get(),
                    (menu, inventory, title) -> new PoweredMachineScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.COIL_WINDER_MENU.get(),
                    (menu, inventory, title) -> new CoilWinderScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.STORAGE_MATRIX_ASSEMBLER_MENU.get(),
                    (menu, inventory, title) -> new StorageMatrixAssemblerScreen(menu, inventory, title)
            );

            // Fifteen menu types, from the storage core controller through the dimensional
            // stabilizer controller, all build a StorageCoreControllerScreen, so a layout change
            // to that screen shows up in every one of these controllers.
            MenuScreens.m_96206_(
                    FWContent.STORAGE_CORE_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            // This lambda compiles only because the menu type yields a menu that the
            // StorageCoreControllerScreen constructor accepts; giving this controller a different
            // menu class would break this line.
            MenuScreens.m_96206_(
                    FWContent.CIRCUIT_ASSEMBLY_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.CHEMICAL_TOWER_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.BULK_PRESS_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.ORE_REFINERY_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.REACTANT_COLUMN_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.COOLANT_PLANT_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.HEAT_EXCHANGER_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.FRONTIER_DYNAMO_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.PATTERN_FOUNDRY_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.WARIUM_LEACHING_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.HEAVY_ASSEMBLY_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.SATELLITE_CLEANROOM_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.ORBITAL_FABRICATION_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.DIMENSIONAL_STABILIZER_CONTROLLER_MENU.get(),
                    (menu, inventory, title) -> new StorageCoreControllerScreen(menu, inventory, title)
            );

            // The four port-style menus (item bus, fluid hatch, energy hatch and simple port) each
            // get a dedicated screen class.
            MenuScreens.m_96206_(
                    FWContent.ITEM_BUS_MENU.get(),
                    (menu, inventory, title) -> new ItemBusScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.FLUID_HATCH_MENU.get(),
                    (menu, inventory, title) -> new FluidHatchScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.ENERGY_HATCH_MENU.get(),
                    (menu, inventory, title) -> new EnergyHatchScreen(menu, inventory, title)
            );

            MenuScreens.m_96206_(
                    FWContent.SIMPLE_PORT_MENU.get(),
                    (menu, inventory, title) -> new SimplePortScreen(menu, inventory, title)
            );
                    // The renderer is attached inside the same deferred task, and
                    // OilPumpHoseRenderer::new serves as the provider, so its constructor must
                    // accept the context argument that the provider supplies.
                    BlockEntityRenderers.m_173590_(
            FWContent.OIL_PUMP_BE.get(),
            OilPumpHoseRenderer::new
    );
        });
    }
}
