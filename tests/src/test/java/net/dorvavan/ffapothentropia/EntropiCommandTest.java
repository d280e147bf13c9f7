package net.dorvavan.ffapothentropia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** E1: /ff_entropi clear_held|clear_hand|clean_held and /ff_entropi_clear_held. */
class EntropiCommandTest {

    private static int run(ServerPlayer player, String command) {
        return EntropiKit.server().m_129892_().m_230957_(player.m_20203_(), command);
    }

    /** An item the scan has marked (Sharpness 20 is far over its cap), held in the main hand. */
    private static ItemStack markedSword(ServerPlayer player) {
        ItemStack sword = EntropiKit.enchanted(Items.f_42446_, "sharpness", 20);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        EntropiKit.scan();
        return player.m_21205_();
    }

    @Test
    void clearHeldRemovesTheEntropiDataTheScanWrote() {
        BlockPos site = EntropiKit.site();
        ServerPlayer op = EntropiKit.player("P1aCmdOp", site);
        EntropiKit.server().m_6846_().setPermissionLevel("P1aCmdOp", 2);
        ItemStack held = markedSword(op);
        assertTrue(EntropiKit.tag(held).m_128471_("ff_entropia_marked"));

        int removed = run(op, "ff_entropi clear_held");

        assertTrue(removed > 10, "cleared keys: " + removed);
        assertTrue(EntropiKit.tag(op.m_21205_()).m_128431_().stream().noneMatch(key -> key.startsWith("ff_")));
        assertEquals("Removed Entropi data from the held item. Cleared " + removed + " NBT key(s).",
                op.messages().get(op.messages().size() - 1));
        // The other forms run the same handler: nothing is left to clear now.
        for (String alias : new String[] {"ff_entropi clear_hand", "ff_entropi clean_held", "/ff_entropi_clear_held"}) {
            assertEquals(0, run(op, alias));
            assertEquals("No Entropi data was found on the held item.", op.messages().get(op.messages().size() - 1));
        }
    }

    @Test
    void refusedWithoutPlayerItemOrPermission() {
        BlockPos site = EntropiKit.site();
        ServerPlayer op = EntropiKit.player("P1aCmdOp2", site);
        EntropiKit.server().m_6846_().setPermissionLevel("P1aCmdOp2", 2);
        op.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertEquals(0, run(op, "ff_entropi clean_held"));
        assertEquals("Hold the item to clean in your main hand.", op.messages().get(op.messages().size() - 1));

        // The console is no player.
        assertEquals(0, EntropiKit.server().runCommand("ff_entropi clear_held"));

        // Permission 0: the command is not there for the player, and the held data stays.
        ServerPlayer guest = EntropiKit.player("P1aCmdGuest", site);
        ItemStack held = markedSword(guest);
        assertEquals(0, run(guest, "ff_entropi_clear_held"));
        assertTrue(EntropiKit.tag(held).m_128471_("ff_entropia_marked"));
    }
}
