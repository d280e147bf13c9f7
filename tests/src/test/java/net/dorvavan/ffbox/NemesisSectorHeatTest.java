/*
 * Checks how the campaign turns world activity into per-player threat. Powered furnaces near two
 * players heat their sector. Both players earn the heat advancement, but only the one who engaged
 * the contract rises above WATCH, earns "hunt" and triggers a strong DOCTRINE_SHIFT event. Placing
 * a signal jammer forces its builder into a combatant profile, while killing an ordinary zombie
 * changes nothing. State is read through persistent data, advancements, client visual events and
 * the status and debug commands.
 */
package net.dorvavan.ffbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dorvavan.ffbox.client.NemesisOrbitClientState;
import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.nemesis.NemesisDoctrine;
import net.dorvavan.ffbox.common.nemesis.NemesisVisualEventType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** B3: sector heat from machines, doctrine per player, advancements, DOCTRINE_SHIFT; jammers and kills mark combatants. */
class NemesisSectorHeatTest {
    private final MinecraftServer server = NemesisHost.server();
    private final NemesisHost.Op op = new NemesisHost.Op();

    /**
     * Resolves the advancement ffbox:nemesis/<path> from the server's advancement list and reads
     * this player's progress on it.
     */
    private boolean has(ServerPlayer player, String path) {
        return player.m_8960_().m_135996_(server.m_129889_().m_136041_(new ResourceLocation("ffbox", "nemesis/" + path))).m_8193_();
    }

    /**
     * Doctrine is stored as an enum ordinal under "ffbox_nemesis_doctrine"; an ordinal outside
     * values() would throw.
     */
    private static NemesisDoctrine doctrine(ServerPlayer player) {
        return NemesisDoctrine.values()[player.getPersistentData().m_128451_("ffbox_nemesis_doctrine")];
    }

    @Test
    void machinesHeatTheSectorAndRaiseOnlyTheCombatantsDoctrine() {
        ServerPlayer fighter = NemesisHost.player("HeatFighter", 4700.5D, -700.5D);
        ServerPlayer civilian = NemesisHost.player("HeatCivilian", 4704.5D, -704.5D);
        // runAs returns the command result, where 1 means the contract change succeeded.
        assertEquals(1, NemesisHost.runAs(fighter, "nemesis_contract engage"));
        assertTrue(fighter.messages().stream().anyMatch(line -> line.contains("Nemesis contract engaged.")));
        op.run("ffbox_nemesis_provoke HeatFighter 0 20 test");

        ServerLevel level = server.m_129783_();
        // The furnace comes from the frontierworks namespace by registry id, the same namespace
        // the campaign debug reports as "frontierworks".
        Block furnace = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("frontierworks", "powered_furnace"));
        // Twelve furnaces, every second block from x 4690 to 4712 at z -690, about ten blocks from
        // both players.
        for (int i = 0; i < 12; i++) {
            BlockPos pos = new BlockPos(4690 + i * 2, 64, -690);
            // Flag 3 both notifies neighbours and sends the change to clients.
            level.m_7731_(pos, furnace.m_49966_(), 3);
            // A block entity must exist, or the block would be an inert shell that produces no
            // heat.
            assertNotNull(level.m_7702_(pos));
        }
        boolean shiftSeen = false;
        // 21 steps of 20 ticks, 420 ticks in all. Each step scans recent events for a
        // DOCTRINE_SHIFT above intensity 0.9 aimed at x 4700.5, the fighter, so a shift for the
        // civilian at 4704.5 does not count.
        for (int step = 0; step < 21; step++) {
            server.tick(20);
            shiftSeen |= NemesisOrbitClientState.recentVisualEvents(20).stream()
                    .anyMatch(event -> event.type() == NemesisVisualEventType.DOCTRINE_SHIFT && event.intensity() > 0.9F && Math.abs(event.target().f_82479_ - 4700.5D) < 1e-6);
        }

        String campaign = op.out("ffbox_nemesis_campaign_debug HeatFighter");
        // The capture takes only digits and dots, so a negative value would leave the line
        // unparsed and throw.
        float frontierworks = Float.parseFloat(campaign.replaceAll(".* frontierworks=([0-9.]+) .*", "$1"));
        float heat = Float.parseFloat(campaign.replaceAll(".* heat=([0-9.]+) .*", "$1"));
        assertTrue(frontierworks >= 30.0F && heat >= 45.0F, campaign);
        assertTrue(has(fighter, "frontierworks_heat") && has(civilian, "frontierworks_heat"));
        // The same heat is also written to the fighter's persistent data as a float.
        assertTrue(fighter.getPersistentData().m_128457_("ffbox_nemesis_sector_heat") >= 45.0F);

        // same sector, same heat: the combatant is hunted, the civilian stays capped at WATCH
        assertTrue(doctrine(fighter).threatTier() > NemesisDoctrine.WATCH.threatTier(), doctrine(fighter).name());
        assertEquals(NemesisDoctrine.WATCH, doctrine(civilian));
        assertTrue(has(fighter, "hunt") && !has(civilian, "hunt"));
        assertTrue(shiftSeen);

        // going peaceful drops the voluntary flag; automatic doctrine is capped at WATCH again
        assertEquals(1, NemesisHost.runAs(fighter, "nemesis_contract peaceful"));
        // Doctrine drops to WATCH straight away, with no ticks in between.
        assertEquals(NemesisDoctrine.WATCH, doctrine(fighter));
    }

    @Test
    void placingAJammerMarksTheBuilderACombatant() {
        ServerPlayer builder = NemesisHost.player("JammerBuilder", -4300.5D, 900.5D);
        // The jammer item is held in the main hand so useItemOn places it like a player would.
        builder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack((ItemLike) FFContent.NEMESIS_SIGNAL_JAMMER.get()));
        BlockPos ground = new BlockPos(-4302, 63, 900);

        // The hit is on the top face of the ground block, so the jammer lands one block above it,
        // which is the position checked next.
        builder.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));

        assertTrue(server.m_129783_().m_8055_(ground.m_7494_()).m_60713_((Block) FFContent.NEMESIS_SIGNAL_JAMMER.get()));
        assertTrue(has(builder, "build_jammer") && has(builder, "warium_warzone"));
        // The § codes colour the line dark red and then reset the formatting.
        assertTrue(builder.messages().contains("§4WARIUM COMBATANT PROFILE RECORDED§r"));
        assertEquals(1, NemesisHost.runAs(builder, "nemesis_contract status"));
        assertTrue(builder.messages().get(builder.messages().size() - 1)
                .matches("Nemesis contract=COMBATANT voluntary=false forcedRemainingTicks=43\\d{4} reason=signal_jammer_constructed"));
        assertTrue(builder.getPersistentData().m_128457_("ffw_wanted") >= 28.0F);
    }

    @Test
    void killingAMobOutsideTheWariumNamespacesMarksNobody() {
        ServerPlayer hunter = NemesisHost.player("ZombieHunter", -4900.5D, -4900.5D);
        ServerLevel level = server.m_129783_();
        Monster zombie = EntityType.ZOMBIE.m_20615_(level);
        zombie.m_7678_(-4898.5D, 64.0D, -4900.5D, 0.0F, 0.0F);
        level.m_7967_(zombie);

        // The damage source is a player attack by the hunter, so the kill is credited to the
        // hunter; 1000 damage makes it a single blow.
        zombie.m_6469_(level.m_269111_().playerAttack(hunter), 1000.0F);

        assertFalse(zombie.m_6084_());
        assertEquals(1, NemesisHost.runAs(hunter, "nemesis_contract status"));
        assertEquals("Nemesis contract=CIVILIAN voluntary=false forcedRemainingTicks=0 reason=none",
                hunter.messages().get(hunter.messages().size() - 1));
        // The kill is not counted in the campaign's warium kill tally either.
        assertTrue(op.out("ffbox_nemesis_campaign_debug ZombieHunter").contains(" wariumKills=0 "));
    }
}
