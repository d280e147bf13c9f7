/*
 * Exercises the Nemesis contract rules on the booted server: a player's own nemesis_contract
 * engage, peaceful and status, the operator's ffbox_nemesis_combatant mark, status and clear, and
 * the warning raised while a player stays inside a Warium structure. Before all tests two
 * structure starts are added to the overworld, one under a warium id and one under a minecraft id,
 * so tests place players inside either one by coordinates alone. Each test uses its own player
 * name and position.
 */
package net.dorvavan.ffbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B5: /nemesis_contract, /ffbox_nemesis_combatant and the Warium theatre warning. */
class NemesisCombatantTest {
    /**
     * The status line of a player with no contract and no forced window; tests compare against it
     * to show a state was never set or was cleared.
     */
    private static final String CIVILIAN = "Nemesis contract=CIVILIAN voluntary=false forcedRemainingTicks=0 reason=none";
    private final MinecraftServer server = NemesisHost.server();
    private final NemesisHost.Op op = new NemesisHost.Op();

    /** A Warium bunker placed in the world (as Warium's worldgen would) over x/z 7000..7040, and a village over 7100..7140. */
    @BeforeAll
    static void placeStructures() {
        // The bunker spans 7000..7040 on x and z, and the village uses the same z range at x
        // 7100..7140, so moving a player from x 7010 to 7120 changes only which structure it is
        // in.
        MinecraftServer server = NemesisHost.server();
        Structure bunker = Registry.register(BuiltInRegistries.STRUCTURE, new ResourceLocation("warium", "p2a_bunker"), new Structure());
        Structure village = Registry.register(BuiltInRegistries.STRUCTURE, new ResourceLocation("minecraft", "p2a_village"), new Structure());
        server.m_129783_().m_215010_().addStart(new StructureStart(bunker, new BlockPos(7000, 40, 7000), new BlockPos(7040, 90, 7040)));
        server.m_129783_().m_215010_().addStart(new StructureStart(village, new BlockPos(7100, 40, 7000), new BlockPos(7140, 90, 7040)));
    }

    /**
     * Runs status as the player and returns the newest message, so it relies on that command
     * printing the last line.
     */
    private static String status(ServerPlayer player) {
        NemesisHost.runAs(player, "nemesis_contract status");
        return player.messages().get(player.messages().size() - 1);
    }

    @Test
    void contractCommandsSetTheCallersOwnFlag() {
        ServerPlayer player = NemesisHost.player("ContractSelf", 800.5D, -8000.5D);
        assertEquals(CIVILIAN, status(player));

        assertEquals(1, NemesisHost.runAs(player, "nemesis_contract engage"));
        assertTrue(player.messages().contains("§4Nemesis contract engaged.§r You may be targeted beyond WATCH."));
        assertEquals("Nemesis contract=COMBATANT voluntary=true forcedRemainingTicks=0 reason=voluntary_contract", status(player));

        assertEquals(1, NemesisHost.runAs(player, "nemesis_contract peaceful"));
        assertTrue(player.messages().contains("§7Nemesis contract set to peaceful. Automatic doctrine is capped at WATCH.§r"));
        assertEquals(CIVILIAN, status(player));

        // From the operator console, which has no player, the contract command returns 0 and
        // prints the player-required line.
        assertEquals(0, op.run("nemesis_contract status"));
        assertEquals("This command requires a player.", op.lines.get(op.lines.size() - 1));
    }

    @Test
    void operatorMarksAndClearsACombatant() {
        ServerPlayer player = NemesisHost.player("ContractMarked", 900.5D, -8000.5D);
        assertEquals(CIVILIAN, op.out("ffbox_nemesis_combatant ContractMarked status"));

        assertEquals("Marked ContractMarked as Nemesis combatant.", op.out("ffbox_nemesis_combatant ContractMarked mark"));
        // forcedRemainingTicks=432000 is the window an operator mark sets; at 20 ticks per second
        // that is 21,600 seconds, six hours.
        assertEquals("Nemesis contract=COMBATANT voluntary=false forcedRemainingTicks=432000 reason=operator",
                op.out("ffbox_nemesis_combatant ContractMarked status"));
        assertTrue(player.messages().contains("§4WARIUM COMBATANT PROFILE RECORDED§r"));
        // going peaceful does not lift a forced window
        NemesisHost.runAs(player, "nemesis_contract peaceful");
        // The peaceful command only turns the voluntary flag off; status stays COMBATANT because
        // the operator's window still holds.
        assertTrue(player.messages().contains("§cVoluntary targeting disabled, but Warium combatant status remains active.§r"));
        assertTrue(status(player).startsWith("Nemesis contract=COMBATANT "));

        assertEquals("Cleared Nemesis combatant state for ContractMarked.", op.out("ffbox_nemesis_combatant ContractMarked clear"));
        assertEquals(CIVILIAN, op.out("ffbox_nemesis_combatant ContractMarked status"));
    }

    @Test
    void stayingInAWariumTheatreWarnsThenMarksTheVisitor() {
        ServerPlayer player = NemesisHost.player("TheatreStay", 7020.5D, 7020.5D);
        // 25 ticks at 7020.5, 7020.5, inside the bunker's box, bring both the entry and the
        // combatant warning while the contract is still civilian.
        server.tick(25);
        assertTrue(player.messages().contains("§6WARIUM THEATRE ENTERED§r"));
        assertTrue(player.messages().contains("§6WARIUM THEATRE — NEMESIS COMBATANT WARNING§r"));
        assertEquals(CIVILIAN, status(player));

        server.tick(200);
        // 200 ticks later the player is forced combatant with 400000 to 499999 ticks left (a 4 and
        // five more digits), and the reason names the bunker's structure id.
        assertTrue(status(player).matches("Nemesis contract=COMBATANT voluntary=false forcedRemainingTicks=4\\d{5} reason=structure:warium:p2a_bunker"));
        // Staying inside for 225 ticks still yields exactly one entry message.
        assertEquals(1, player.messages().stream().filter("§6WARIUM THEATRE ENTERED§r"::equals).count());
    }

    @Test
    void leavingInTimeOrVisitingOtherStructuresKeepsACivilian() {
        ServerPlayer player = NemesisHost.player("TheatreLeave", 7010.5D, 7030.5D);
        server.tick(25);
        assertTrue(player.messages().contains("§6WARIUM THEATRE ENTERED§r"));
        // Moving to x 7120.5 puts the player in the village, which has no warium id, before the
        // warning turns into a mark; 240 ticks later it is still civilian.
        player.m_7678_(7120.5D, 64.0D, 7020.5D, 0.0F, 0.0F);
        server.tick(240);

        assertEquals(CIVILIAN, status(player));
        // The pending warning key is gone from persistent data once the player has left the
        // theatre.
        assertFalse(player.getPersistentData().m_128441_("ffbox_nemesis_warning_structure"));
        assertEquals(1, player.messages().stream().filter("§6WARIUM THEATRE ENTERED§r"::equals).count());
    }
}
