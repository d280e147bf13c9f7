/*
 * Tests the side panel that appears on Apotheosis' enchant screen and the hook that calibrates the
 * table's stats from a nearby telescope. openEnchantScreen() shows a screen for a fresh menu, and
 * clickPanelButton() clicks the panel's machine buttons from their computed layout positions. The
 * first two tests pair a panel click with a direct call to the stats hook, with and without a
 * telescope above the table. The third test renders a charged core through the block entity
 * renderers before and after the panel's FX button and compares the vertex counts.
 */
package net.dorvavan.ffapothentropia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Set;

import dev.shadowsoffire.apotheosis.ench.table.ApothEnchantScreen;
import dev.shadowsoffire.apotheosis.ench.table.ApothEnchantmentMenu;
import dev.shadowsoffire.apotheosis.ench.table.ApothEnchantmentMenu.TableStats;
import net.dorvavan.ffapothentropia.EntropiApotheosisStatsHook;
import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.client.screen.EntropiTelescopeScreen;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiCoreBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** E16: the side panel on Apotheosis' enchant screen, and the telescope calibration hook on the table's stats. */
class EnchantScreenPanelTest {
    /**
     * Setting the screen and then drawing one frame lays out the panel, so later clicks land on
     * real buttons.
     */
    private static ApothEnchantScreen openEnchantScreen(ClientRig rig) {
        ApothEnchantScreen screen = new ApothEnchantScreen(new ApothEnchantmentMenu(1), rig.mc.f_91074_.m_150109_(), Component.m_237113_("Enchant"));
        rig.mc.m_91152_(screen);
        rig.mc.renderFrame(0.0F, 0, 0);
        return screen;
    }

    /** Clicks the n-th machine button of the panel (panel left of the 176x166 GUI, buttons 118 below its top, 14 apart). */
    private static boolean clickPanelButton(ClientRig rig, ApothEnchantScreen screen, int index) {
        int left = (screen.f_96543_ - 176) / 2;
        int top = (screen.f_96544_ - 166) / 2;
        int panelY = Math.max(2, Math.min(top, screen.f_96544_ - 216 - 2));
        return rig.mc.clickScreen(left - 77 + 8 + 2, panelY + 118 + index * 14 + 2, 0);
    }

    @Test
    void panelOpensTheTelescopeWhoseTuningShiftsTheTableStats() {
        ClientRig rig = new ClientRig();
        BlockPos table = rig.put(0, 0, 3, Blocks.f_50201_);
        // The telescope stands three blocks above the table, the position this setup expects the
        // panel and hook to find.
        rig.put(0, 3, 3, ModContent.ENTROPI_TELESCOPE.get());
        ApothEnchantScreen screen = openEnchantScreen(rig);

        assertTrue(clickPanelButton(rig, screen, 0));
        assertTrue(rig.mc.f_91080_ instanceof EntropiTelescopeScreen, String.valueOf(rig.mc.f_91080_));
        rig.press("+", 0);
        rig.press("+", 0);
        // "+" at index 0 twice and "-" at index 1 once give +2 on one target and -1 on another.
        rig.press("-", 1);
        rig.server.tickOnce();

        TableStats stats = new TableStats(15F, 10F, 10F, 0F, 1, Set.of(), false);
        TableStats calibrated = (TableStats) EntropiApotheosisStatsHook.applyTelescopeCalibration(rig.level, table, stats);
        // The second value goes from 10 to 12 and the third from 10 to 9, and the rest are
        // unchanged.
        assertEquals(new TableStats(15F, 12F, 9F, 0F, 1, Set.of(), false), calibrated);
    }

    @Test
    void withoutATelescopeThePanelButtonsAreOffAndStatsStay() {
        ClientRig rig = new ClientRig();
        BlockPos table = rig.put(0, 0, 3, Blocks.f_50201_);
        ApothEnchantScreen screen = openEnchantScreen(rig);
        // With no telescope the panel button ignores the click, the click reports unhandled and
        // the enchant screen stays open.
        assertFalse(clickPanelButton(rig, screen, 0));
        assertSame(screen, rig.mc.f_91080_);

        TableStats stats = new TableStats(15F, 10F, 10F, 0F, 1, Set.of(), false);
        // The hook returns the very same stats object, not a copy with equal values.
        assertSame(stats, EntropiApotheosisStatsHook.applyTelescopeCalibration(rig.level, table, stats));
    }

    /** The vertices the host's block entity renderers give for this core. */
    private static int coreVertices(ClientRig rig, EntropiCoreBlockEntity core) {
        // Every render type is routed into one quad buffer, so the vertex count covers all the
        // core's geometry, and render() must report that it drew.
        BufferBuilder builder = new BufferBuilder(256);
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        assertTrue(rig.mc.m_167982_().render(core, 0.0F, new PoseStack(), type -> builder, Vec3.m_82512_(core.m_58899_())));
        return builder.m_231175_().vertexCount();
    }

    @Test
    void fxButtonMakesTheCoreDrawLess() {
        ClientRig rig = new ClientRig();
        rig.put(0, 0, 3, Blocks.f_50201_);
        rig.put(0, 3, 3, ModContent.ENTROPI_TELESCOPE.get());
        // The core goes fourteen blocks above base+(0,0,3), and loading a tag with Charge 100
        // gives it a charged state to draw.
        EntropiCoreBlockEntity core = (EntropiCoreBlockEntity) rig.level.m_7702_(rig.put(0, 14, 3, ModContent.ENTROPI_CORE.get()));
        CompoundTag saved = new CompoundTag();
        saved.m_128405_("Charge", 100);
        core.m_142466_(saved);
        ApothEnchantScreen screen = openEnchantScreen(rig);

        int high = coreVertices(rig, core);
        // Button index 4 is the FX toggle, and afterwards the core must still draw something, but
        // fewer vertices than before.
        assertTrue(clickPanelButton(rig, screen, 4));
        int low = coreVertices(rig, core);
        assertTrue(low > 0 && low < high, "FX:LOW " + low + " vertices, FX:HI " + high);
    }
}
