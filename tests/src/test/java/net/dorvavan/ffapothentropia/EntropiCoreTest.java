package net.dorvavan.ffapothentropia;

import static net.dorvavan.ffapothentropia.EntropiKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import net.dorvavan.ffapothentropia.client.render.EntropiCoreRenderer;
import net.dorvavan.ffapothentropia.common.block.EntropiRingEmitterBlock;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiBeamEmitterBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiCoreBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiRingEmitterBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** E7: ring emitters form their 3x3 planes, the core draws their FE and charges, the beam emitter feeds the piercer. */
class EntropiCoreTest {

    /** A 3x3 plane of ring emitters centred at center, across y/z when acrossZ, else across x/y. */
    private static void emitterPlane(BlockPos center, boolean acrossZ) {
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                put(acrossZ ? center.m_7918_(0, a, b) : center.m_7918_(b, a, 0), ModContent.ENTROPI_RING_EMITTER.get());
            }
        }
    }

    @Test
    void planesFormCoreChargesAndPiercerFeedsTheTableField() {
        BlockPos table = site();
        BlockPos core = EntropiTelescopeTest.tableWithTower(table).m_6630_(EntropiaData.CORE_TOWER_CORE_Y);
        BlockPos piercer = core.m_6630_(EntropiaData.CORE_TOWER_BEAM_EMITTER_ABOVE_CORE_Y);
        put(core, ModContent.ENTROPI_CORE.get());
        put(piercer, ModContent.ENTROPI_BEAM_EMITTER.get());
        for (int[] offset : EntropiaData.CORE_STABILIZER_OFFSETS) {
            emitterPlane(core.m_7918_(offset[0], offset[1], offset[2]), offset[0] != 0);
        }
        server().tick(1);

        // Each plane collapsed into its formed centre, with nine blocks' capacity.
        for (int[] offset : EntropiaData.CORE_STABILIZER_OFFSETS) {
            BlockPos center = core.m_7918_(offset[0], offset[1], offset[2]);
            assertTrue(level().m_8055_(center).m_61143_(EntropiRingEmitterBlock.FORMED));
            assertTrue(level().m_46859_(center.m_6630_(1)));
            assertEquals(9 * EntropiRingEmitterBlockEntity.CAPACITY, energy(center).getMaxEnergyStored());
            assertEquals(288_000_000, feed(center, 288_000_000, 9 * EntropiRingEmitterBlockEntity.MAX_TRANSFER));
        }
        // The piercer takes FE from neighbours and gives none back through its capability.
        assertEquals(8_000_000, feed(piercer, 8_000_000, EntropiBeamEmitterBlockEntity.MAX_RECEIVE));
        assertEquals(0, energy(piercer).extractEnergy(1_000, false));

        server().tick(400);
        EntropiCoreBlockEntity coreEntity = (EntropiCoreBlockEntity) level().m_7702_(core);
        assertTrue(coreEntity.charge() >= 220, "charge " + coreEntity.charge());
        assertTrue(coreEntity.stability() >= 45, "stability " + coreEntity.stability());
        assertTrue(energy(core.m_7918_(7, 0, 0)).getEnergyStored() < 288_000_000);
        // The core block is invisible; its own renderer draws the charged core.
        BlockEntityRenderDispatcher renderers = Minecraft.m_91087_().m_167982_();
        assertInstanceOf(EntropiCoreRenderer.class, renderers.m_112265_(coreEntity));
        assertTrue(renderers.render(coreEntity, 0.5F, new PoseStack(), Minecraft.m_91087_().m_91269_().m_110104_(), Vec3.m_82512_(core)));

        EntropiaData.TelescopeField field = EntropiaData.telescopeField(level(), table);
        assertTrue(field.coreActive());
        assertTrue(field.corePiercing());
        assertEquals(50, field.piercerReserve());
        // A table scan under the piercing core draws on the piercer too.
        ServerPlayer player = player("P1aCore", table.m_7918_(0, 0, 3));
        use(player, table);
        assertTrue(energy(piercer).getEnergyStored() < 8_000_000);
        assertTrue(player.getPersistentData().m_128451_("ff_entropia_mod_value") < 96);
    }

    @Test
    void coreWithoutItsFrameLosesChargeAndLoneEmittersStayUnformed() {
        BlockPos core = site().m_6630_(12);
        put(core, ModContent.ENTROPI_CORE.get());
        EntropiCoreBlockEntity coreEntity = (EntropiCoreBlockEntity) level().m_7702_(core);
        CompoundTag saved = new CompoundTag();
        saved.m_128405_("Charge", 100);
        saved.m_128405_("Stability", 40);
        coreEntity.m_142466_(saved);
        BlockPos lone = core.m_7918_(20, 0, 0);
        emitterPlane(lone, true);
        server().tick(20);
        // Two runs without a frame: -28 charge and -16 stability each.
        assertEquals(44, coreEntity.charge());
        assertEquals(8, coreEntity.stability());
        // No core seven blocks away: the plane never forms.
        assertFalse(level().m_8055_(lone).m_61143_(EntropiRingEmitterBlock.FORMED));
    }
}
