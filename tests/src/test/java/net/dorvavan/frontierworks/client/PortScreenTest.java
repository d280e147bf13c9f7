/*
 * Opens each port screen of a formed storage core array, and a lone fluid input hatch, and checks
 * that the menu reports the block entity's values. Energy put into the array's hatch also shows on
 * the controller menu, along with the count of each port type. Each screen is opened with Ui.use
 * and its menu is read only after Ui.tick, because the values arrive with the server tick.
 */
package net.dorvavan.frontierworks.client;

import static org.junit.jupiter.api.Assertions.*;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.EnergyInputHatchBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.FluidHatchBlockEntity;
import net.dorvavan.frontierworks.common.menu.EnergyHatchMenu;
import net.dorvavan.frontierworks.common.menu.FluidHatchMenu;
import net.dorvavan.frontierworks.common.menu.SimplePortMenu;
import net.dorvavan.frontierworks.common.menu.StorageCoreControllerMenu;
import net.minecraft.core.BlockPos;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;

class PortScreenTest {
    // F12: each hatch/port screen opens on use and its menu carries the block entity's values.
    @Test
    void hatchAndPortScreensShowTheirBlockEntity() {
        BlockPos c = new BlockPos(3200, 120, 3000);
        Ui.storageCore(c, true);
        // The energy hatch sits where Ui.storageCore placed it.
        EnergyInputHatchBlockEntity energy = (EnergyInputHatchBlockEntity) Ui.level().m_7702_(c.m_7918_(-1, 0, 2));
        // 7 inserts of 10,000 make 70,000, the amount both the hatch menu and the controller menu
        // must report.
        for (int i = 0; i < 7; i++) {
            energy.getCapability(ForgeCapabilities.ENERGY, null).resolve().orElseThrow().receiveEnergy(10_000, false);
        }
        EnergyHatchScreen energyScreen = (EnergyHatchScreen) Ui.use(c.m_7918_(-1, 0, 2));
        Ui.tick();
        EnergyHatchMenu energyMenu = energyScreen.m_6262_();
        assertEquals(70_000, energyMenu.energy());
        assertEquals(energy.getMaxEnergyStored(), energyMenu.capacity());

        // This hatch stands apart from the array.
        BlockPos hatchPos = new BlockPos(3200, 120, 3010);
        FluidHatchBlockEntity hatch = Ui.place("fluid_input_hatch", hatchPos);
        hatch.tank().fill(new FluidStack(FWContent.CONDUCTIVE_RESIN.get(), 3000), IFluidHandler.FluidAction.EXECUTE);
        FluidHatchMenu fluidMenu = ((FluidHatchScreen) Ui.use(hatchPos)).m_6262_();
        Ui.tick();
        assertEquals(3000, fluidMenu.amount());
        // The hatch holds up to 16,000 while 3,000 is filled in.
        assertEquals(16_000, fluidMenu.capacity());
        // An input hatch reports false for output.
        assertFalse(fluidMenu.output());
        // The fluid name is shown as its registry id.
        assertEquals("frontierworks:conductive_resin", fluidMenu.fluidName().getString());

        // The maintenance hatch sits where Ui.storageCore placed it.
        SimplePortMenu port = ((SimplePortScreen) Ui.use(c.m_7918_(0, 1, 2))).m_6262_();
        Ui.tick();
        assertTrue(port.maintenance());

        StorageCoreControllerMenu ctl = ((StorageCoreControllerScreen) Ui.use(c)).m_6262_();
        Ui.tick();
        assertTrue(ctl.formed());
        assertEquals(1, ctl.inputBusCount());
        assertEquals(1, ctl.outputBusCount());
        assertEquals(1, ctl.energyHatchCount());
        assertTrue(ctl.hasMufflerHatch());
        // The controller reports the same 70,000 stored in its energy hatch.
        assertEquals(70_000, ctl.energy());
    }
}
