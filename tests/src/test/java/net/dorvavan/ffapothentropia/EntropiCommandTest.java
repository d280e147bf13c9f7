/*
 * Runs the ff_entropi cleanup commands as a player through the server's command dispatcher, then
 * checks the returned count, the held item's tag and the player's last chat message. holdMarked is
 * the shared setup: it puts Sharpness 20 in the main hand and ticks past one inventory scan so the
 * mod marks it. The first test clears that data once, then confirms that every alias, including
 * the slash form, now finds nothing. The second test checks the refusals: an empty hand, the
 * console as sender, and a player left at permission level 0.
 */
package net.dorvavan.ffapothentropia;

import static net.dorvavan.ffapothentropia.EntropiKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** E1: /ff_entropi clear_held|clear_hand|clean_held and /ff_entropi_clear_held. */
class EntropiCommandTest {

    /**
     * The int the dispatcher returns is what the tests compare: the number of cleared NBT keys on
     * success, and 0 when the command is refused or finds nothing.
     */
    private static int run(ServerPlayer player, String command) {
        return server().m_129892_().m_230957_(player.m_20203_(), command);
    }

    /** Holds Sharpness 20, which the next scan marks. */
    private static ItemStack holdMarked(ServerPlayer player) {
        player.setItemInHand(InteractionHand.MAIN_HAND, enchanted("sharpness", 20));
        scan();
        // Asserting here means every caller starts from an item the scan has already marked, so a
        // later 0 result can't come from an untouched item.
        assertTrue(tag(player.m_21205_()).m_128471_("ff_entropia_marked"));
        return player.m_21205_();
    }

    @Test
    void clearHeldRemovesTheEntropiDataTheScanWrote() {
        ServerPlayer op = player("P1aCmdOp", site());
        // Level 2 is needed; the guest in the second test shows that at level 0 the command is not
        // available at all.
        server().m_6846_().setPermissionLevel("P1aCmdOp", 2);
        holdMarked(op);

        int removed = run(op, "ff_entropi clear_held");

        // The scan writes many ff_ keys, so only a lower bound is pinned here, not an exact count.
        assertTrue(removed > 10, "cleared keys: " + removed);
        assertTrue(tag(op.m_21205_()).m_128431_().stream().noneMatch(key -> key.startsWith("ff_")));
        // The chat message repeats the same count the command returned.
        assertEquals("Removed Entropi data from the held item. Cleared " + removed + " NBT key(s).", last(op));
        // The other forms run the same handler: nothing is left to clear now.
        for (String alias : new String[] {"ff_entropi clear_hand", "ff_entropi clean_held", "/ff_entropi_clear_held"}) {
            assertEquals(0, run(op, alias));
            assertEquals("No Entropi data was found on the held item.", last(op));
        }
    }

    @Test
    void refusedWithoutPlayerItemOrPermission() {
        ServerPlayer op = player("P1aCmdOp2", site());
        server().m_6846_().setPermissionLevel("P1aCmdOp2", 2);
        // The player is an operator, so the refusal can only come from the empty main hand.
        op.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertEquals(0, run(op, "ff_entropi clean_held"));
        assertEquals("Hold the item to clean in your main hand.", last(op));
        // The console is no player.
        assertEquals(0, server().runCommand("ff_entropi clear_held"));
        // Permission 0: the command is not there for the player, and the held data stays.
        ServerPlayer guest = player("P1aCmdGuest", site());
        // This guest is never given a permission level, unlike the two operators.
        ItemStack held = holdMarked(guest);
        assertEquals(0, run(guest, "ff_entropi_clear_held"));
        // The stack reference is still marked, so the command did not run on it.
        assertTrue(tag(held).m_128471_("ff_entropia_marked"));
    }
}
