package net.dorvavan.frontierworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dorvavan.frontierworks.common.blockentity.OilPumpBlockEntity;
import net.dorvavan.frontierworks.common.world.FrontierOilWorld;
import net.dorvavan.frontierworks.common.world.OilReservoir;
import net.dorvavan.frontierworks.common.world.OilReservoirSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * F1 oil command, F2 oil world, F4 oil pump, with the host's stand-in for Thermal's crude oil (thermal:crude_oil).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OilTest {
    private static final ResourceLocation CRUDE_OIL = new ResourceLocation("thermal", "crude_oil");

    @Test
    @Order(0)
    void locateDeepReserveNeedsPermissionTwoAndPrintsTheReserve() {
        ServerLevel level = Fw.level();
        ServerPlayer op = Fw.player("fw_oil_op");
        ServerPlayer guest = Fw.player("fw_oil_guest");
        Fw.server().m_6846_().setPermissionLevel("fw_oil_op", 2);
        OilReservoir big = FrontierOilWorld.bigReservoir(level);

        assertEquals(1, Fw.server().m_129892_().m_230957_(op.m_20203_(), "frontierworks oil locate_deep_reserve"));
        // y: 20 above the (flat) surface at y 64, where the reserve's pillar ends
        assertEquals("Deep oil reserve: x=" + big.centerX() + " y=84 z=" + big.centerZ() + " | chunk "
                + (big.centerX() >> 4) + ", " + (big.centerZ() >> 4) + " | infinite", op.messages().get(op.messages().size() - 1));
        int distance = (int) Math.round(Math.hypot(big.centerX(), big.centerZ()));
        assertTrue(distance >= 5500 - 12 && distance <= 12000 + 12, "distance " + distance);

        assertEquals(0, Fw.server().m_129892_().m_230957_(guest.m_20203_(), "frontierworks oil locate_deep_reserve"));
        assertFalse(guest.messages().stream().anyMatch(m -> m.startsWith("Deep oil reserve")));
    }

    @Test
    @Order(2)
    void pumpDrawsCrudeOilFromItsChunksReservoirForFe() {
        ServerLevel level = Fw.level();
        OilReservoir reservoir = normalReservoir();
        int chunkX = reservoir.centerX() >> 4;
        int chunkZ = reservoir.centerZ() >> 4;
        BlockPos pos = new BlockPos(chunkX * 16 + 3, -50, chunkZ * 16 + 3);
        OilPumpBlockEntity pump = pumpOverShaft(pos);
        Fw.tickUntil(pump::hoseLocked, 400);
        Fw.tickUntil(() -> pump.fluidAmount() > 0, 40);
        assertEquals(30, pump.fluidAmount());
        assertEquals(BuiltInRegistries.FLUID.m_7745_(CRUDE_OIL), pumpFluid(pump));
        // One full 20-tick cycle costs 800 FE; the reservoir is no longer full, so it gives
        // floor(30 * (0.05 + 0.95 * remaining)) = 29 mB, recorded against the reservoir.
        int before = pump.energyStored();
        long extractedBefore = OilReservoirSavedData.get(level).extractedMb(reservoir.key());
        assertEquals(30, extractedBefore);
        Fw.tick(20);
        assertEquals(59, pump.fluidAmount());
        assertEquals(800, before - pump.energyStored());
        assertEquals(59, OilReservoirSavedData.get(level).extractedMb(reservoir.key()));
        assertEquals("100%", pump.reservoirLabel());
        assertEquals(1, pump.status());

        // The record survives a save and reload of the level's saved data.
        OilReservoirSavedData reloaded = OilReservoirSavedData.load(OilReservoirSavedData.get(level).m_7176_(new net.minecraft.nbt.CompoundTag()));
        assertEquals(59, reloaded.extractedMb(reservoir.key()));
    }

    @Test
    @Order(3)
    void pumpStopsOnABlockedHoseAndOutsideAReservoirChunk() {
        // On the grass: the hose meets the ground right away.
        BlockPos onGrass = Fw.site().m_6625_(6);
        Fw.place(onGrass.m_7495_(), Blocks.GRASS_BLOCK);
        OilPumpBlockEntity blocked = Fw.place(onGrass, "oil_pump");
        Fw.charge(blocked, 80_000);
        Fw.tickUntil(blocked::hoseBlocked, 60);
        assertEquals(60, blocked.status());
        assertFalse(blocked.hoseLocked());

        // A shaft to bedrock, but no reservoir centre in this chunk.
        BlockPos dry = Fw.site().m_6625_(120);
        assertTrue(FrontierOilWorld.findPumpReservoir(Fw.level(), dry.m_123341_() >> 4, dry.m_123343_() >> 4).isEmpty());
        OilPumpBlockEntity pump = pumpOverShaft(dry);
        Fw.tickUntil(pump::hoseLocked, 400);
        Fw.tick(1);
        assertEquals(56, pump.status());
        assertEquals(80_000, pump.energyStored());
    }

    @Test
    @Order(1)
    void newChunksAtTheDeepReserveAreFilledWithCrudeOilOnLaterTicks() {
        ServerLevel level = Fw.level();
        Block crudeOilBlock = BuiltInRegistries.f_256975_.m_7745_(CRUDE_OIL);
        OilReservoir big = FrontierOilWorld.bigReservoir(level);
        // A normal reservoir's chunk: its sphere and a one-block pillar up to 20 above the surface.
        OilReservoir spring = normalReservoir();
        BlockPos centre = new BlockPos(spring.centerX(), -48, spring.centerZ());
        // Reading a block loads its new chunk; the decoration follows on a server tick.
        assertEquals(Blocks.f_50069_, level.m_8055_(centre).m_60734_());
        Fw.tickUntil(() -> level.m_8055_(centre).m_60734_() == crudeOilBlock, 2000);
        assertEquals(crudeOilBlock, level.m_8055_(centre.m_6630_(132)).m_60734_());
        assertEquals(Blocks.f_50016_, level.m_8055_(centre.m_6630_(133)).m_60734_());
        assertEquals(Blocks.f_50016_, level.m_8055_(centre.m_7918_(1, 118, 0)).m_60734_());
        assertEquals(Blocks.f_50069_, level.m_8055_(centre.m_6625_(13)).m_60734_()); // kept 4 above the floor

        // The deep reserve, two chunks east of its centre: the sphere (radius 78) reaches y 23 there, not 24.
        // Two chunks east: the sphere (radius 78) reaches y 23 there, not 24.
        BlockPos east = new BlockPos(big.centerX() + 32, -48, big.centerZ());
        assertEquals(Blocks.f_50069_, level.m_8055_(east).m_60734_());
        Fw.tickUntil(() -> level.m_8055_(east).m_60734_() == crudeOilBlock, 2000);
        assertEquals(crudeOilBlock, level.m_8055_(east.m_6630_(71)).m_60734_());
        assertEquals(Blocks.f_50069_, level.m_8055_(east.m_6630_(72)).m_60734_());

        // A chunk still queued when the server stops is decorated before the levels save.
        BlockPos west = new BlockPos(big.centerX() - 32, -48, big.centerZ());
        assertEquals(Blocks.f_50069_, level.m_8055_(west).m_60734_());
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(Fw.server()));
        assertEquals(crudeOilBlock, level.m_8055_(west).m_60734_());
    }

    /** The first normal reservoir whose centre chunk lies near the origin. */
    private static OilReservoir normalReservoir() {
        for (int cx = -64; cx < 64; cx++) {
            for (int cz = -64; cz < 64; cz++) {
                var found = FrontierOilWorld.findPumpReservoir(Fw.level(), cx, cz);
                if (found.isPresent() && !found.get().infinite()) {
                    return found.get();
                }
            }
        }
        throw new AssertionError("no reservoir near the origin");
    }

    /** A pump at pos over an open shaft down to bedrock, charged full. */
    private static OilPumpBlockEntity pumpOverShaft(BlockPos pos) {
        for (int y = pos.m_123342_() - 1; y > -64; y--) {
            Fw.level().m_7731_(new BlockPos(pos.m_123341_(), y, pos.m_123343_()), Blocks.f_50016_.m_49966_(), 3);
        }
        OilPumpBlockEntity pump = Fw.place(pos, "oil_pump");
        Fw.charge(pump, 80_000);
        Fw.tick(1);
        return pump;
    }

    private static net.minecraft.world.level.material.Fluid pumpFluid(OilPumpBlockEntity pump) {
        net.minecraft.world.level.material.Fluid[] fluid = {null};
        pump.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.FLUID_HANDLER, null)
                .ifPresent(handler -> fluid[0] = handler.getFluidInTank(0).getFluid());
        return fluid[0];
    }
}
