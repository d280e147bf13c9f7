/*
 * Checks that using the codex item opens its Patchouli book and marks the held stack with that
 * book id.
 */
package net.dorvavan.ffapothentropia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.dorvavan.ffapothentropia.ModContent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import vazkii.patchouli.api.PatchouliAPI;

import org.junit.jupiter.api.Test;

/** E15: using the codex opens its Patchouli book. */
class CodexTest {
    @Test
    void usingTheCodexOpensItsBook() {
        // ClientRig places the local player at a fresh area with an empty inventory and no screen
        // open.
        ClientRig rig = new ClientRig();
        rig.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModContent.ENTROPI_CODEX.get()));
        rig.server.tickOnce();
        // The count is taken first, so the test checks exactly one new opened-book entry even when
        // earlier tests opened books.
        int before = PatchouliAPI.openedBooks().size();
        rig.mc.useItem(InteractionHand.MAIN_HAND);
        assertEquals(before + 1, PatchouliAPI.openedBooks().size());
        assertEquals(new ResourceLocation("ffapothentropia", "entropi_codex"), PatchouliAPI.openedBooks().get(before));
        // The stack in the player's hand must carry the book id under patchouli:book.
        assertEquals("ffapothentropia:entropi_codex", rig.mc.f_91074_.m_21205_().m_41783_().m_128461_("patchouli:book"));
    }
}
