/*
 * Uses the mod's blocks as a player would through the Host helper: place a block, use it with an
 * empty hand or an item, tick the server, then inspect block states, entities, forced chunks,
 * stored energy, chat lines and the client screen. Each test places its blocks at coordinates
 * thousands of blocks from the others, so explosions, mines and roofs from one test cannot reach
 * another. Each test whose player opens a screen closes it in a finally block.
 */
package net.dorvavan.ffbox.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dorvavan.ffbox.client.screen.WatchConsoleScreen;
import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.block.NemesisCountermeasureBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;

/** B7-B10: the Hellstar engine, the sea mine, the countermeasures and the watch console, used as a player does. */
class FFBoxBlocksTest {
    /**
     * Reading Host.SERVER in a static initializer makes the Host class initialize as soon as this
     * test class loads.
     */
    private static final Object BOOTED = Host.SERVER;
    /**
     * Passed to Host.use as the held item, the empty hand.
     */
    private static final ItemStack EMPTY = ItemStack.f_41583_;

    @Test
    void hellstarEngineUseChargesDetonatesClearsAndRemovesItself() {
        // High in the sky, so the final 400-block wave only has this test's blocks to clear.
        BlockPos engine = Host.place(new BlockPos(21000, 260, 21000), FFContent.HELLSTAR_ENGINE.get());
        // Marker blocks: stone 20 blocks east, bedrock 20 blocks south, and stone about 150 blocks
        // away, which only the final wave reaches.
        BlockPos near = Host.place(engine.m_7918_(20, 0, 0), Blocks.f_50069_);
        BlockPos bedrock = Host.place(engine.m_7918_(0, 0, 20), Blocks.f_50752_);
        BlockPos far = Host.place(engine.m_7918_(150, 10, 0), Blocks.f_50069_);
        Monster victim = EntityType.ZOMBIE.m_20615_(Host.LEVEL);
        // The zombie stands 10 blocks east of the engine, within the first detonation.
        victim.m_7678_(21010.5, 260, 21000.5, 0, 0);
        Host.LEVEL.m_7967_(victim);
        ServerPlayer player = Host.player("HellstarB7", 21000.5, 21002.5);
        // Raised to y 261 so the player stands just above the engine's level.
        player.teleportTo(21000.5, 261, 21002.5);

        // The first use starts the engine; a second use while it runs is refused with PASS.
        assertEquals(InteractionResult.CONSUME, Host.use(player, engine, EMPTY, false));
        assertEquals(InteractionResult.PASS, Host.use(player, engine, EMPTY, false), "a running engine can't be restarted");
        // The player is moved about 2800 blocks away so the later waves do not hit it; the
        // advancement was already granted on use.
        player.teleportTo(19000.5, 64, 19000.5);
        var advancement = Host.SERVER.m_129889_().m_136041_(new ResourceLocation("ffbox", "hellstar_engine_advancement"));
        assertTrue(player.m_8960_().m_135996_(advancement).m_8193_());
        // Block coordinates shifted right by 4 give chunk coordinates (16 blocks per chunk),
        // packed into the long key that the forced-chunk set holds.
        long engineChunk = ChunkPos.m_45589_(engine.m_123341_() >> 4, engine.m_123343_() >> 4);
        assertTrue(Host.LEVEL.m_8902_().contains(engineChunk));

        // After 399 ticks nothing has happened yet; tick 400 sets off the first detonation and
        // puts the exploding star above the engine.
        Host.SERVER.tick(399);
        assertTrue(victim.m_6084_());
        assertTrue(Host.LEVEL.m_8055_(engine.m_7494_()).m_60795_());
        Host.SERVER.tick(1);
        assertFalse(victim.m_6084_(), "the first detonation kills what is near");
        assertTrue(Host.LEVEL.m_8055_(engine.m_7494_()).m_60713_(FFContent.EXPLODING_STAR.get()));
        // A further 100 ticks let the first wave clear the stone 20 blocks away but not the one
        // about 150 away.
        Host.SERVER.tick(100);
        assertTrue(Host.LEVEL.m_8055_(near).m_60795_(), "the first wave clears 48 blocks around");
        assertTrue(Host.LEVEL.m_8055_(far).m_60713_(Blocks.f_50069_));

        // Ticks one at a time, at most 8000, and stops as soon as the engine block is gone, so the
        // run ends even if the engine never removes itself.
        for (int i = 0; i < 8000 && Host.LEVEL.m_8055_(engine).m_60713_(FFContent.HELLSTAR_ENGINE.get()); i++) {
            Host.SERVER.tickOnce();
        }
        assertTrue(Host.LEVEL.m_8055_(engine).m_60795_(), "the engine removes itself");
        assertTrue(Host.LEVEL.m_8055_(engine.m_7494_()).m_60795_(), "the star marker goes with it");
        assertTrue(Host.LEVEL.m_8055_(far).m_60795_(), "the final wave clears 400 blocks around");
        // Bedrock survives both waves.
        assertTrue(Host.LEVEL.m_8055_(bedrock).m_60713_(Blocks.f_50752_));
        assertFalse(Host.LEVEL.m_8902_().contains(engineChunk), "its forced chunks are released");
    }

    @Test
    void seaMineExplodesWhenAPlayerComesWithinTenBlocks() {
        BlockPos mine = Host.place(new BlockPos(22000, 64, 22000), FFContent.NEMESIS_SEA_MINE.get());
        // 12 blocks away on z, outside the ten-block trigger, so 20 ticks pass without a blast.
        ServerPlayer player = Host.player("MineB8", 22000.5, 22012.5);
        Host.SERVER.tick(20);
        assertTrue(Host.LEVEL.m_8055_(mine).m_60713_(FFContent.NEMESIS_SEA_MINE.get()));

        // Now 9 blocks away, inside the trigger; within 10 ticks the mine is gone and the player
        // has lost health.
        player.teleportTo(22000.5, 64, 22009.5);
        Host.SERVER.tick(10);
        assertTrue(Host.LEVEL.m_8055_(mine).m_60795_());
        assertTrue(player.m_21223_() < player.m_21233_(), "the blast hurts the player");
    }

    @Test
    void seaMineIgnoresSpectatorsAndPlayersInTheSearchBoxCorners() {
        BlockPos mine = Host.place(new BlockPos(22100, 64, 22100), FFContent.NEMESIS_SEA_MINE.get());
        // Offset 8 on both x and z puts this player inside a box of ten blocks each way, but about
        // 11.3 blocks away in a straight line, beyond the ten-block trigger.
        ServerPlayer corner = Host.player("MineCornerB8", 22108.5, 22108.5);
        // Only 3 blocks away, yet as a spectator it must not set off the mine.
        ServerPlayer spectator = Host.player("MineSpectatorB8", 22100.5, 22103.5);
        spectator.setSpectator(true);
        Host.SERVER.tick(20);
        assertTrue(Host.LEVEL.m_8055_(mine).m_60713_(FFContent.NEMESIS_SEA_MINE.get()));
        assertEquals(corner.m_21233_(), corner.m_21223_());
    }

    @Test
    void jammerTakesFeShowsStatusTogglesAndBurnsOutAgainstTheOrbit() {
        BlockPos jammer = Host.place(new BlockPos(23000, 64, 23000), FFContent.NEMESIS_SIGNAL_JAMMER.get());
        ServerPlayer player = Host.player("JammerB9", 23000.5, 23003.5);
        // The energy capability is taken with a null side and must be present, or orElseThrow
        // fails the test.
        IEnergyStorage energy = Host.LEVEL.m_7702_(jammer).getCapability(ForgeCapabilities.ENERGY, null).resolve().orElseThrow();
        // An offer of 5,000,000 FE takes only 1,000,000, so each call is capped there; 19 more
        // calls bring the buffer to 20,000,000 of 50,000,000.
        assertEquals(1_000_000, energy.receiveEnergy(5_000_000, false));
        for (int i = 0; i < 19; i++) {
            energy.receiveEnergy(1_000_000, false);
        }
        assertEquals(0, energy.extractEnergy(1_000, false), "the buffer is receive-only");

        // With the flag false a use shows the status; with true it toggles enabled and disabled,
        // and with the held item and true it engages burnout.
        Host.use(player, jammer, EMPTY, false);
        assertEquals("Nemesis signal jammer: 20000000 / 50000000 FE", Host.lastMessage(player));
        Host.use(player, jammer, EMPTY, true);
        assertEquals("Nemesis signal jammer disabled.", Host.lastMessage(player));
        Host.use(player, jammer, EMPTY, true);
        assertEquals("Nemesis signal jammer enabled.", Host.lastMessage(player));
        Host.use(player, jammer, new ItemStack(Items.f_42153_), true);
        assertEquals("Nemesis jammer BURNOUT engaged.", Host.lastMessage(player));
        assertTrue(Host.LEVEL.m_8055_(jammer.m_7494_()).m_60795_(), "the redstone block is not placed");

        // The orbit samples the registry each tick and spends the strongest jammer's FE (burnout: 500,000 FE/t).
        Host.SERVER.runCommand("ffbox_nemesis_force_full_interdiction JammerB9");
        Host.SERVER.tick(10);
        int spent = 20_000_000 - energy.getEnergyStored();
        Host.SERVER.runCommand("ffbox_nemesis_hard_clear");
        // At least five ticks' worth at 500,000 FE each, and always whole multiples: 10 drawing
        // ticks would spend 5,000,000.
        assertTrue(spent >= 5 * 500_000 && spent % 500_000 == 0, "spent " + spent);
        assertTrue(Host.LEVEL.m_8055_(jammer).m_61143_(NemesisCountermeasureBlock.LIT));
        // After the hard clear nothing draws on the jammer, so ten ticks later its LIT state has
        // turned off.
        Host.SERVER.tick(10);
        assertFalse(Host.LEVEL.m_8055_(jammer).m_61143_(NemesisCountermeasureBlock.LIT), "dark once nothing draws on it");
    }

    @Test
    void countermeasureRefusesBurnoutBelowTenMillionAndSpendsNothingWhileDisabled() {
        BlockPos jammer = Host.place(new BlockPos(23100, 64, 23100), FFContent.NEMESIS_SIGNAL_JAMMER.get());
        BlockPos decoy = Host.place(new BlockPos(23100, 64, 23106), FFContent.NEMESIS_SIGNAL_DECOY.get());
        ServerPlayer player = Host.player("JammerOffB9", 23100.5, 23103.5);
        IEnergyStorage energy = Host.LEVEL.m_7702_(jammer).getCapability(ForgeCapabilities.ENERGY, null).resolve().orElseThrow();
        // 9,000,000 FE sits below the 10,000,000 burnout threshold, so the burnout attempt is
        // refused.
        for (int i = 0; i < 9; i++) {
            energy.receiveEnergy(1_000_000, false);
        }
        Host.use(player, jammer, new ItemStack(Items.f_42153_), true);
        assertEquals("Jammer burnout unavailable: insufficient FE or disabled.", Host.lastMessage(player));
        Host.use(player, decoy, EMPTY, false);
        // The decoy holds up to 40,000,000 FE and starts empty.
        assertEquals("Nemesis signature decoy: 0 / 40000000 FE", Host.lastMessage(player));

        // This use with the flag true disables the jammer, so the forced interdiction that follows
        // must leave all 9,000,000 FE in place.
        Host.use(player, jammer, EMPTY, true);
        Host.SERVER.runCommand("ffbox_nemesis_force_full_interdiction JammerOffB9");
        Host.SERVER.tick(10);
        Host.SERVER.runCommand("ffbox_nemesis_hard_clear");
        assertEquals(9_000_000, energy.getEnergyStored());
    }

    @Test
    void watchConsoleUseOpensTheScreenShowingTheSyncedSnapshot() {
        BlockPos console = Host.place(new BlockPos(24000, 64, 24000), FFContent.WATCH_CONSOLE.get());
        ServerPlayer player = Host.player("ConsoleB10", 24000.5, 24002.5);
        Minecraft minecraft = Minecraft.m_91087_();
        // Joining the local client as this player routes the opened screen and its synced snapshot
        // to Minecraft's current screen.
        minecraft.joinLocal(player);
        try {
            assertEquals(InteractionResult.CONSUME, Host.use(player, console, EMPTY, false));
            assertInstanceOf(WatchConsoleScreen.class, minecraft.f_91080_);
            // renderFrame returns the text drawn on that frame; open sky over the player shows
            // "SKY OPEN".
            assertTrue(minecraft.renderFrame(0.0F, 0, 0).texts().contains("SKY OPEN"));

            // A roof of reinforced concrete: the console's refresh (every 5 ticks) carries the new state.
            Host.place(new BlockPos(24000, 66, 24002), FFContent.REINFORCED_CONCRETE.get());
            Host.place(new BlockPos(24000, 67, 24002), FFContent.REINFORCED_CONCRETE.get());
            Host.SERVER.tick(5);
            List<String> texts = minecraft.renderFrame(0.0F, 0, 0).texts();
            assertTrue(texts.contains("UNDER COVER") && texts.contains("You are sheltered. Hold."), texts.toString());
        } finally {
            // Clears the open screen even when an assertion fails, so no screen stays open once
            // the test ends.
            minecraft.m_91152_(null);
        }
    }

    @Test
    void watchConsoleRefreshesOnlyViewersWithinSevenBlocks() {
        BlockPos console = Host.place(new BlockPos(24100, 64, 24100), FFContent.WATCH_CONSOLE.get());
        // Two concrete blocks stacked over the player's starting spot give it cover from the
        // start.
        Host.place(new BlockPos(24100, 66, 24102), FFContent.REINFORCED_CONCRETE.get());
        Host.place(new BlockPos(24100, 67, 24102), FFContent.REINFORCED_CONCRETE.get());
        ServerPlayer player = Host.player("ConsoleFarB10", 24100.5, 24102.5);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.joinLocal(player);
        try {
            Host.use(player, console, EMPTY, false);
            // About 10.5 blocks from the console, outside the seven-block refresh range, so the
            // screen keeps its first snapshot.
            player.teleportTo(24100.5, 64, 24110.5);
            Host.SERVER.tick(10);
            assertTrue(minecraft.renderFrame(0.0F, 0, 0).texts().contains("UNDER COVER"), "8+ blocks away: no refresh");
            // At 6.5 blocks the player is in range again and away from the roof, so the next
            // refresh shows open sky.
            player.teleportTo(24100.5, 64, 24106.5);
            Host.SERVER.tick(5);
            assertTrue(minecraft.renderFrame(0.0F, 0, 0).texts().contains("SKY OPEN"));
        } finally {
            minecraft.m_91152_(null);
        }
    }
}
