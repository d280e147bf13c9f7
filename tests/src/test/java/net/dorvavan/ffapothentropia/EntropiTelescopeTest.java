package net.dorvavan.ffapothentropia;

import static net.dorvavan.ffapothentropia.EntropiKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.dorvavan.ffapothentropia.common.blockentity.EntropiRingEmitterBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiTelescopeBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** E6: telescope tuning through its packet, and the telescope field around an enchanting table. */
class EntropiTelescopeTest {

    /** Enchanting table with four sculk shriekers (112 Entropi) and the telescope relay tower above it; returns the telescope. */
    static BlockPos tableWithTower(BlockPos table) {
        put(table, Blocks.f_50201_);
        for (BlockPos shelf : new BlockPos[] {table.m_122013_(2), table.m_122020_(2), table.m_122030_(2), table.m_122025_(2)}) {
            put(shelf, block("sculk_shrieker"));
        }
        BlockPos telescope = table.m_6630_(1);
        put(telescope, ModContent.ENTROPI_TELESCOPE.get());
        put(telescope.m_6630_(1), ModContent.ENTROPI_ANCHOR.get());
        put(telescope.m_6630_(2), ModContent.ENTROPI_DAMPER.get());
        put(telescope.m_6630_(5), ModContent.ENTROPI_LENS.get());
        return telescope;
    }

    @Test
    void tuningPacketsMoveTheOffsetsWithinFive() {
        BlockPos table = site();
        BlockPos telescope = tableWithTower(table);
        ServerPlayer player = localPlayer(table.m_7918_(0, 0, 3));
        for (int i = 0; i < 7; i++) {
            EntropiNetwork.sendTelescopeTune(telescope, EntropiTelescopeBlockEntity.TARGET_QUANTA, 1);
        }
        EntropiNetwork.sendTelescopeTune(telescope, EntropiTelescopeBlockEntity.TARGET_ARCANA, -1);
        assertEquals(5, EntropiaData.telescopeField(level(), table).quantaOffset());
        assertEquals(-1, EntropiaData.telescopeField(level(), table).arcanaOffset());

        // Out of reach (9 blocks), the tune is dropped.
        player.m_6027_(telescope.m_123341_() + 9.5, telescope.m_123342_(), telescope.m_123343_() + 0.5);
        EntropiNetwork.sendTelescopeTune(telescope, EntropiTelescopeBlockEntity.TARGET_ARCANA, -1);
        assertEquals(-1, EntropiaData.telescopeField(level(), table).arcanaOffset());
    }

    @Test
    void towerAndFedRingShieldTheTableAndDrawRingFlux() {
        BlockPos table = site();
        BlockPos telescope = tableWithTower(table);
        ServerPlayer player = player("P1aScope", table.m_7918_(0, 0, 3));

        // Tower alone: anchor 4 + damper 5 + clear gap 2 + lens 4 = 15% shield: 112 - 16 = 96.
        use(player, table);
        assertEquals(96, player.getPersistentData().m_128451_("ff_entropia_mod_value"));

        // The ring: eight emitters two blocks out, each fed half full; reserve 50% adds 5% shield.
        for (int[] offset : EntropiaData.TELESCOPE_RING_OFFSETS) {
            BlockPos emitter = telescope.m_7918_(offset[0], offset[1], offset[2]);
            put(emitter, ModContent.ENTROPI_RING_EMITTER.get());
            assertEquals(32_000_000, feed(emitter, 32_000_000, EntropiRingEmitterBlockEntity.MAX_TRANSFER));
        }
        EntropiaData.TelescopeField field = EntropiaData.telescopeField(level(), table);
        assertTrue(field.ringFormed());
        assertEquals(20, field.shield());

        // 112 * 20% = 22 off; the scan draws 1000 + 22*250 FE from the first ring emitter.
        server().tick(10);
        use(player, table);
        assertEquals(90, player.getPersistentData().m_128451_("ff_entropia_mod_value"));
        assertEquals(6_500, EntropiaData.telescopeField(level(), table).ringFluxDraw());
        assertEquals(32_000_000 - 6_500, energy(telescope.m_7918_(0, 0, -2)).getEnergyStored());
    }
}
