package net.dorvavan.ffapothentropia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** E2: table session and inventory scan, flaws while equipped, carry pressure, damper field. */
class EntropiInstabilityTest {

    /** A marked stack as an earlier backlash left it (flaw, forged load, limit model). */
    static ItemStack markedStack(String flaw, int forged, Object... enchants) {
        ItemStack stack = EntropiKit.enchanted(Items.f_42446_, enchants);
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_("ff_entropia_marked", true);
        tag.m_128405_("ff_entropia", forged);
        tag.m_128359_("ff_entropic_flaw", flaw);
        tag.m_128359_("ff_entropic_mod", "Limit Break");
        tag.m_128405_("ff_entropia_load_model", 2);
        return stack;
    }

    @Test
    void tableSessionMarksOnlyWhatTheTableMade() {
        BlockPos table = EntropiKit.site();
        EntropiKit.put(table, Blocks.f_50201_);
        // Four sculk shriekers (28 each) on the table's outer ring: 112 Entropi.
        for (BlockPos shelf : new BlockPos[] {table.m_122013_(2), table.m_122020_(2), table.m_122030_(2), table.m_122025_(2)}) {
            EntropiKit.put(shelf, EntropiKit.block("sculk_shrieker"));
        }
        ServerPlayer player = EntropiKit.player("P1aTable", table.m_7918_(0, 0, 3));
        ItemStack carried = EntropiKit.enchanted(Items.f_42446_, "sharpness", 2);
        player.m_150109_().m_6836_(9, carried);

        EntropiKit.use(player, table);
        CompoundTag session = player.getPersistentData();
        assertTrue(session.m_128471_("ff_entropia_mod_armed"));
        assertEquals(112, session.m_128451_("ff_entropia_mod_value"));

        ItemStack rolled = EntropiKit.enchanted(Items.f_42446_, "efficiency", 4);
        player.m_150109_().m_6836_(10, rolled);
        EntropiKit.scan();

        CompoundTag tag = EntropiKit.tag(rolled);
        assertTrue(tag.m_128471_("ff_entropia_marked"));
        assertEquals("enchanting_table", tag.m_128461_("ff_entropia_source"));
        assertEquals(112, tag.m_128451_("ff_entropia"));
        assertEquals("gnawing_lattice", tag.m_128461_("ff_entropic_flaw"));
        assertEquals(4, tag.m_128451_("ff_entropia_corruption"));
        assertEquals(32, tag.m_128451_("ff_repair_debt"));
        assertEquals(6, tag.m_128451_("ff_entropia_instability"));
        assertFalse(EntropiKit.tag(carried).m_128441_("ff_entropia_marked"));
        // The roll spent the session.
        assertFalse(session.m_128471_("ff_entropia_mod_armed"));
    }

    @Test
    void overcappedItemIsMarkedAndCutBackOnlyWhenOverTheCap() {
        ServerPlayer player = EntropiKit.player("P1aOvercap", EntropiKit.site());
        ItemStack over = EntropiKit.enchanted(Items.f_42446_, "sharpness", 20);
        ItemStack legal = EntropiKit.enchanted(Items.f_42446_, "sharpness", 5, "unbreaking", 3);
        player.m_150109_().m_6836_(12, over);
        player.m_150109_().m_6836_(13, legal);
        EntropiKit.scan();

        // Sharpness 20 over cap 5: load (20-5)*9 + 11*3 = 168, so hexing feedback; the level is cut to 5.
        CompoundTag tag = EntropiKit.tag(over);
        assertEquals("limit_break", tag.m_128461_("ff_entropia_source"));
        assertEquals(168, tag.m_128451_("ff_entropia"));
        assertEquals("hexing_feedback", tag.m_128461_("ff_entropic_flaw"));
        assertEquals(2, tag.m_128451_("ff_seal_fractures"));
        assertEquals(5, EntropiKit.level(over, "sharpness"));
        assertEquals("minecraft:sharpness", tag.m_128461_("ff_limit_enchant"));
        assertEquals(15, tag.m_128451_("ff_suppressed_overcap"));
        assertFalse(EntropiKit.tag(legal).m_128441_("ff_entropia_marked"));
    }

    @Test
    void fracturedMatrixSuppressesEnchantsThenTheyReturn() {
        ServerPlayer player = EntropiKit.player("P1aMatrix", EntropiKit.site());
        ItemStack held = markedStack("fractured_matrix", 150, "sharpness", 5);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        EntropiKit.scan();

        assertEquals(0, EntropiKit.level(held, "sharpness"));
        assertTrue(player.messages().contains("Fractured Matrix knocked the item's enchantments out of phase."));
        assertEquals(10, EntropiKit.tag(held).m_128451_("ff_entropia_instability"));
        // Carry pressure from load 155 (150 + 10/2): weakness and the flaw's nausea.
        assertTrue(player.m_21023_(MobEffects.f_19613_));
        assertTrue(player.m_21023_(MobEffects.f_19604_));

        EntropiKit.server().tick(160);
        assertEquals(5, EntropiKit.level(held, "sharpness"));
    }

    @Test
    void damperFieldBleedsInstabilityAndDebt() {
        BlockPos damper = EntropiKit.site().m_6630_(1);
        EntropiKit.chamber(damper);
        ServerPlayer player = EntropiKit.player("P1aField", damper.m_7918_(3, -1, 0));
        ItemStack held = markedStack("cinder_static", 60, "sharpness", 5);
        held.m_41784_().m_128405_("ff_entropia_instability", 30);
        held.m_41784_().m_128405_("ff_repair_debt", 20);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        EntropiKit.scan();

        // Containment power 14: instability -14/5 = 2, debt -14/4 = 3.
        assertEquals(28, EntropiKit.tag(held).m_128451_("ff_entropia_instability"));
        assertEquals(17, EntropiKit.tag(held).m_128451_("ff_repair_debt"));
        // The next pass waits 120 ticks at power 12+.
        EntropiKit.scan();
        assertEquals(28, EntropiKit.tag(held).m_128451_("ff_entropia_instability"));
    }
}
