/*
 * Checks the Jade plugin registered under ffapothentropia:entropi and the tooltip lines it gives
 * for blocks placed with ClientRig. The first test reads the registration's config flag and block
 * providers, then places a vanilla block (f_50201_), a telescope, a core and a stabilizer and
 * compares each tooltip. The second shows that a lone block, the position below the base and a
 * stabilizer with the config turned off give no lines.
 */
package net.dorvavan.ffapothentropia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dorvavan.ffapothentropia.ModContent;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import snownee.jade.api.host.JadeHost;
import snownee.jade.api.host.JadeRegistration;

import org.junit.jupiter.api.Test;

/** E11: the Jade plugin's config and block provider, and what Jade shows for table, telescope and core. */
class JadePluginTest {
    private static final ResourceLocation UID = new ResourceLocation("ffapothentropia", "entropi");

    /**
     * Collects the tooltip Jade builds for the client player at that position as plain strings, so
     * assertions compare text only.
     */
    private static List<String> look(ClientRig rig, BlockPos pos) {
        return JadeHost.tooltip(rig.mc.f_91073_, rig.mc.f_91074_, pos).strings();
    }

    @Test
    void jadeShowsTableTelescopeAndCoreLines() {
        ClientRig rig = new ClientRig();
        JadeRegistration registration = JadeHost.registration();
        assertEquals(Boolean.TRUE, registration.config().get(UID));
        // The provider must be registered for Block.class itself, not for a narrower block class.
        assertTrue(registration.blockProviders().stream().anyMatch(p -> p.provider().getUid().equals(UID) && p.blockClass() == Block.class));

        BlockPos table = rig.put(0, 0, 3, Blocks.f_50201_);
        BlockPos telescope = rig.put(0, 3, 3, ModContent.ENTROPI_TELESCOPE.get());
        BlockPos core = rig.put(4, 0, 3, ModContent.ENTROPI_CORE.get());
        BlockPos stabilizer = rig.put(-4, 0, 3, ModContent.ENTROPI_STABILIZER.get());

        List<String> tableLines = look(rig, table);
        assertEquals(1, tableLines.size(), tableLines.toString());
        // Only the 0% prefix and the telescope marker are fixed; the rest of the single line is
        // left unchecked.
        assertTrue(tableLines.get(0).startsWith("Entropi: 0%") && tableLines.get(0).contains("Telescope -"), tableLines.toString());
        List<String> telescopeLines = look(rig, telescope);
        // The shield percentage is matched with a digits pattern rather than a fixed number.
        assertTrue(telescopeLines.get(0).matches("Telescope: shield \\d+%"), telescopeLines.toString());
        assertEquals(List.of("Core: 0% charge, 0% stability", "Stabilizers: 0/4, big 0/4, reserve 0%", "Upper emitter: missing"), look(rig, core));
        // A stabilizer shows one indented line with its Entropi effect as a signed percentage with
        // two decimals.
        assertEquals(List.of(" - Entropi: -18.00%"), look(rig, stabilizer));
    }

    @Test
    void switchedOffOrValuelessBlocksShowNothing() {
        ClientRig rig = new ClientRig();
        BlockPos lone = rig.put(0, 0, 3, Blocks.f_50201_);
        assertEquals(List.of(), look(rig, lone));
        // The position from base.m_7495_() must also give an empty tooltip.
        assertEquals(List.of(), look(rig, rig.base.m_7495_()));
        BlockPos stabilizer = rig.put(2, 0, 3, ModContent.ENTROPI_STABILIZER.get());
        // The config flag is registration state kept beyond this test, so it is restored in
        // finally; a failed assertion would otherwise leave the plugin switched off for later
        // tests.
        JadeHost.registration().setConfig(UID, false);
        try {
            assertEquals(List.of(), look(rig, stabilizer));
        } finally {
            JadeHost.registration().setConfig(UID, true);
        }
    }
}
