/*
 * Checks item behaviour on both sides of the single-player link. It covers the projector's
 * sneak-use, the manual opening its book through PatchouliAPI, Shift-gated tooltips, and the
 * creative tab, fluid registry and bucket. Results are read from client chat lines, the server
 * player's messages, the opened-book list, tooltip text and the level's blocks. Held items reach
 * the server player and its client copy through Ui.hold. Sneak and Shift state set by a test is
 * reset in a finally block, so a failed assertion cannot leave it on for later tests.
 */
package net.dorvavan.frontierworks.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.dorvavan.frontierworks.common.FWContent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import vazkii.patchouli.api.PatchouliAPI;

class ItemUseTest {
    /**
     * Returns the text of the newest client chat line, or "" when the chat is empty, so assertions
     * can compare against a plain string.
     */
    private static String lastLine() {
        List<Component> lines = Ui.MC.chatLines();
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1).getString();
    }

    // F13: sneak-use on a controller shows the preview, again cancels it; on anything else the
    // server tells the player it needs a controller.
    @Test
    void projectorOnControllerAndElsewhere() {
        BlockPos c = new BlockPos(3300, 120, 3000);
        Ui.storageCore(c, true);
        // Ui.hold gives the projector to both the server player and the client player.
        ServerPlayer player = Ui.hold(Ui.stack("multiblock_projector", 1));
        // Stands the player 1.5 blocks north of the controller, the same spot Ui.use would pick.
        player.teleportTo(3300.5, 120, 2998.5);
        Ui.sneak(true);
        // Sneak is released in finally even when an assertion fails.
        try {
            Ui.useHeldOn(c);
            // The first sneak-use starts the preview and reports it in the client chat.
            assertEquals("Projecting the Storage Core Array preview", lastLine());
            Ui.frame();
            Ui.useHeldOn(c);
            assertEquals("Storage Core Array preview cancelled", lastLine());
            // The server-side message count is saved so the third use can be shown to add exactly
            // one message.
            int before = player.messages().size();
            // This is a casing block of the array, placed by Ui.storageCore at offset (1, 1, 0),
            // not a controller.
            Ui.useHeldOn(c.m_7918_(1, 1, 0));
            assertEquals(before + 1, player.messages().size());
            // The refusal goes to the server player's messages, not to the client chat that
            // lastLine reads.
            assertEquals("Use the projector on a multiblock controller", player.messages().get(before));
        } finally {
            Ui.sneak(false);
        }
    }

    // F14: using the manual tags it with its book and opens the book through Patchouli.
    @Test
    void manualOpensItsPatchouliBook() {
        ItemStack manual = Ui.stack("frontierworks_manual", 1);
        Ui.hold(manual);
        // The chat size is saved so a failure line from the use would show up as growth.
        int chat = Ui.MC.chatLines().size();
        // Uses the item through the client only; the opened book and the held stack are then read
        // back.
        Ui.MC.useItem(InteractionHand.MAIN_HAND);
        List<ResourceLocation> opened = PatchouliAPI.openedBooks();
        // The most recently opened book must be the manual's.
        assertEquals(new ResourceLocation("frontierworks", "frontierworks_manual"), opened.get(opened.size() - 1));
        // The client's held stack now names the book under the key patchouli:book.
        assertEquals("frontierworks:frontierworks_manual", Ui.MC.f_91074_.m_21205_().m_41783_().m_128461_("patchouli:book"));
        assertEquals(chat, Ui.MC.chatLines().size(), "no failure line");
    }

    // F15: tooltip items, block items and turbines: a Shift hint, then the detail lines.
    @Test
    void tooltipsShowDetailsWithShift() {
        // Ui.player joins a player first if none exists yet.
        ServerPlayer player = Ui.player();
        ItemStack dust = Ui.stack("iron_dust", 1);
        ItemStack controller = Ui.stack("storage_core_controller", 1);
        // Without Shift, both a plain item and a block item show only the hint.
        assertTrue(text(dust, player).contains("Hold Left Shift For Details"));
        assertTrue(text(controller, player).contains("Hold Left Shift For Details"));
        // Holds Left Shift down for the detail checks, and the finally block lets it go.
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        try {
            assertEquals(2, dust.getTooltipLines(player, TooltipFlag.NORMAL).size(), "name, then the summary line");
            assertFalse(text(dust, player).contains("Hold Left Shift"));
            assertTrue(text(controller, player).contains("Structure: 3x3x3 Storage Core Array"));
            assertTrue(text(controller, player).contains("Ports: Item Input, Item Output, Energy Input, Maintenance, Muffler"));
        } finally {
            InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        }
        // The turbine is checked after Shift is released, so its efficiency and output cap lines
        // must show without it.
        String turbine = text(Ui.stack("frontier_dynamo_turbine", 1), player);
        // The two lines must be adjacent, because text joins tooltip lines with newlines.
        assertTrue(turbine.contains("Efficiency: +25%\nOutput cap: 640 FE/t"), turbine);
    }

    /**
     * Joins the plain text of every tooltip line with newlines, so contains can match a phrase or
     * two lines in a row.
     */
    private static String text(ItemStack stack, ServerPlayer player) {
        return String.join("\n", stack.getTooltipLines(player, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
    }

    // F17: the creative tab lists the mod's items, the fluids and buckets are registered, and a
    // bucket pours its fluid.
    @Test
    void creativeTabFluidsAndBuckets() {
        var tab = FWContent.CREATIVE_TAB.get();
        List<ItemStack> items = tab.getDisplayItems();
        assertTrue(items.stream().anyMatch(s -> s.m_41720_() == FWContent.CONDUCTIVE_RESIN_BUCKET.get()));
        // Only a manual entry whose m_41783_() is not null counts.
        assertTrue(items.stream().anyMatch(s -> s.m_41720_() == FWContent.FRONTIER_WORKS_MANUAL.get() && s.m_41783_() != null));
        // The hose item must not be listed in the tab.
        assertTrue(items.stream().noneMatch(s -> s.m_41720_() == FWContent.OIL_PUMP_HOSE_ITEM.get()));

        // Looking the fluid up by its id must return the very instance FWContent holds.
        assertSame(FWContent.CONDUCTIVE_RESIN.get(), net.minecraftforge.registries.ForgeRegistries.FLUIDS.getValue(new ResourceLocation("frontierworks", "conductive_resin")));
        // The fluid links back to the bucket item, so pouring and filling use the same pair.
        assertSame(FWContent.CONDUCTIVE_RESIN_BUCKET.get(), ((net.minecraftforge.fluids.ForgeFlowingFluid) FWContent.CONDUCTIVE_RESIN.get()).getBucket());

        BlockPos floor = new BlockPos(3340, 120, 3000);
        // Places a block at floor, just below where the player is put next.
        Ui.level().m_7731_(floor, net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
        ServerPlayer player = Ui.hold(new ItemStack(FWContent.CONDUCTIVE_RESIN_BUCKET.get()));
        // Puts the player directly above the floor block at y 121, so the pour lands beside the
        // floor.
        player.m_7678_(3340.5, 121, 3000.5, 0.0F, 90.0F);
        player.useItem(InteractionHand.MAIN_HAND);
        // The poured resin block is looked up at floor.m_7494_().
        assertSame(FWContent.CONDUCTIVE_RESIN_BLOCK.get(), Ui.level().m_8055_(floor.m_7494_()).m_60734_());
        // After pouring, the held item is Items.f_42446_ instead of the resin bucket.
        assertSame(net.minecraft.world.item.Items.f_42446_, player.m_21205_().m_41720_());
    }
}
