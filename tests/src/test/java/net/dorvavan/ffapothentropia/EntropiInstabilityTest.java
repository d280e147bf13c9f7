/*
 * Drives Entropi instability through real server ticks. A table use arms a session in the player's
 * persistent data, and the periodic inventory scan (EntropiKit.scan ticks 21, just past the
 * 20-tick period) then marks, cuts back or spreads data on stacks. Each test reads the NBT keys
 * those scans leave behind. Every test takes a fresh site and a player name of its own, so one
 * test's blocks and session do not reach another. The order matters throughout: set up the blocks
 * and stacks first, then scan, then assert.
 */
package net.dorvavan.ffapothentropia;

import static net.dorvavan.ffapothentropia.EntropiKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** E2: table session and inventory scan, flaws while equipped, carry pressure, damper field. */
class EntropiInstabilityTest {

    @Test
    void tableSessionMarksOnlyWhatTheTableMade() {
        BlockPos table = site();
        put(table, Blocks.f_50201_);
        // Four sculk shriekers (28 each) on the table's outer ring: 112 Entropi.
        for (BlockPos shelf : new BlockPos[] {table.m_122013_(2), table.m_122020_(2), table.m_122030_(2), table.m_122025_(2)}) {
            put(shelf, block("sculk_shrieker"));
        }
        ServerPlayer player = player("P1aTable", table.m_7918_(0, 0, 3));
        ItemStack carried = enchanted("sharpness", 2);
        player.m_150109_().m_6836_(9, carried);

        // Using the table arms the session and stores the 112 computed from the surrounding
        // shriekers.
        use(player, table);
        CompoundTag session = player.getPersistentData();
        assertTrue(session.m_128471_("ff_entropia_mod_armed"));
        assertEquals(112, session.m_128451_("ff_entropia_mod_value"));

        // Wear on the carried sword during the session does not make it look like a table result.
        carried.m_41721_(3);
        ItemStack rolled = enchanted("efficiency", 4);
        player.m_150109_().m_6836_(10, rolled);
        // The efficiency stack appears while the session is armed, so this scan treats it as the
        // table's result and spends the session.
        scan();

        assertEquals("enchanting_table", tag(rolled).m_128461_("ff_entropia_source"));
        assertEquals(112, num(rolled, "ff_entropia"));
        assertEquals("gnawing_lattice", tag(rolled).m_128461_("ff_entropic_flaw"));
        assertEquals(4, num(rolled, "ff_entropia_corruption"));
        assertEquals(32, num(rolled, "ff_repair_debt"));
        assertEquals(6, num(rolled, "ff_entropia_instability"));
        // The sword was already carried before the session began, so even after its damage changed
        // it is not taken for a roll.
        assertFalse(tag(carried).m_128441_("ff_entropia_marked"));
        // The roll spent the session.
        assertFalse(session.m_128471_("ff_entropia_mod_armed"));
    }

    @Test
    void overcappedItemIsMarkedAndCutBackOnlyWhenOverTheCap() {
        ServerPlayer player = player("P1aOvercap", site());
        ItemStack over = enchanted("sharpness", 20);
        ItemStack legal = enchanted("sharpness", 5, "unbreaking", 3);
        player.m_150109_().m_6836_(12, over);
        player.m_150109_().m_6836_(13, legal);
        scan();

        // Sharpness 20 over cap 5: load (20-5)*9 + 11*3 = 168, so hexing feedback; the level is cut to 5.
        assertEquals("limit_break", tag(over).m_128461_("ff_entropia_source"));
        assertEquals(168, num(over, "ff_entropia"));
        assertEquals("hexing_feedback", tag(over).m_128461_("ff_entropic_flaw"));
        assertEquals(2, num(over, "ff_seal_fractures"));
        assertEquals(5, level(over, "sharpness"));
        assertEquals("minecraft:sharpness", tag(over).m_128461_("ff_limit_enchant"));
        // 15 is the 20 - 5 levels that were cut off, kept on the stack.
        assertEquals(15, num(over, "ff_suppressed_overcap"));
        // Sharpness 5 and Unbreaking 3 sit at their caps, so this stack is left unmarked.
        assertFalse(tag(legal).m_128441_("ff_entropia_marked"));
    }

    @Test
    void fracturedMatrixSuppressesEnchantsThenTheyReturn() {
        ServerPlayer player = player("P1aMatrix", site());
        ItemStack held = marked("fractured_matrix", 150, "sharpness", 5);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        scan();

        assertEquals(0, level(held, "sharpness"));
        assertTrue(player.messages().contains("Fractured Matrix knocked the item's enchantments out of phase."));
        assertEquals(10, num(held, "ff_entropia_instability"));
        // Carry pressure from load 155 (150 + 10/2): weakness and the flaw's nausea.
        assertTrue(player.m_21023_(MobEffects.f_19613_));
        assertTrue(player.m_21023_(MobEffects.f_19604_));
        // The suppression is temporary: after 160 more ticks the next scans restore Sharpness 5.
        server().tick(160);
        assertEquals(5, level(held, "sharpness"));
    }

    @Test
    void hexingSpreadsToTheOtherHandAndCollapseDegradesArmor() {
        ServerPlayer player = player("P1aHex", site());
        // Adding (20 - current) levels leaves the player at exactly 20, so the 8 levels spent
        // below can be counted.
        player.m_6749_(20 - player.f_36078_);
        ItemStack other = enchanted("efficiency", 3);
        ItemStack armor = marked("absolute_collapse", 370, "protection", 4);
        player.setItemInHand(InteractionHand.MAIN_HAND, marked("hexing_feedback", 200, "sharpness", 5));
        player.setItemInHand(InteractionHand.OFF_HAND, other);
        player.m_150109_().f_35975_.set(1, armor);
        scan();

        // Load 200: 9 instability and 3 debt spread into the off-hand item, which is now marked.
        assertTrue(tag(other).m_128471_("ff_entropia_marked"));
        assertEquals(9, num(other, "ff_entropia_instability"));
        assertEquals(3, num(other, "ff_repair_debt"));
        assertTrue(player.messages().contains("Hexing Feedback crawled into another item."));
        // Load 370: collapse adds 2 fractures and certainly degrades the top enchantment.
        assertTrue(player.messages().contains("Entropi Collapse fractured the item. It degraded Protection."));
        assertEquals(3, level(armor, "protection"));
        assertEquals(2, num(armor, "ff_seal_fractures"));
        // 7 levels to the collapse, 1 to the carry pressure of a fractured item.
        assertEquals(12, player.f_36078_);
        player.m_150109_().f_35975_.set(1, ItemStack.f_41583_);
    }

    @Test
    void damperFieldBleedsInstabilityAndDebt() {
        BlockPos damper = site().m_6630_(1);
        chamber(damper);
        // The damper is one block above site, so the player stands at site height, three blocks
        // east of the damper, inside the power 14 field.
        ServerPlayer player = player("P1aField", damper.m_7918_(3, -1, 0));
        ItemStack held = marked("cinder_static", 60, "sharpness", 5);
        // Seeding 30 instability and 20 debt gives the field something to bleed, so the drops of 2
        // and 3 are visible.
        held.m_41784_().m_128405_("ff_entropia_instability", 30);
        held.m_41784_().m_128405_("ff_repair_debt", 20);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        scan();
        // Containment power 14: instability -14/5 = 2, debt -14/4 = 3.
        assertEquals(28, num(held, "ff_entropia_instability"));
        assertEquals(17, num(held, "ff_repair_debt"));
        // The next pass waits 120 ticks at power 12+.
        scan();
        assertEquals(28, num(held, "ff_entropia_instability"));
    }
}
