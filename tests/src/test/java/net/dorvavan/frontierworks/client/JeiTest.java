/*
 * Exercises the JEI plugin through JeiHost. The registration lists categories, recipes, catalysts,
 * GUI extra areas and ghost drop handlers, and the runtime holds the recipe GUI that a click
 * opens. Categories are picked out by the frontierworks part of their uid. The pulverizing
 * category is then followed through its catalyst, the machine screen's arrow click and the shown
 * layout. A JEI drag onto an input bus screen must set the bus filter as the ghost slot does.
 */
package net.dorvavan.frontierworks.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import mezz.jei.api.host.JeiHost;
import mezz.jei.api.host.JeiRegistration;
import mezz.jei.api.recipe.RecipeType;
import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.ItemBusBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class JeiTest {
    // F16: the plugin's categories, recipes, catalysts, GUI areas and ghost handlers are
    // registered; clicking the pulverizer's arrow opens its recipes; a JEI drag sets a bus filter.
    @Test
    void jeiPluginRegistersAndMachineArrowShowsRecipes() {
        // Makes sure a player has joined before screens are opened.
        Ui.player();
        JeiRegistration reg = JeiHost.registration();
        // Keeps only the types whose uid carries frontierworks, which drops the categories of
        // other mods.
        List<RecipeType<?>> ours = reg.categories().stream().<RecipeType<?>>map(c -> c.getRecipeType())
                .filter(t -> t.getUid().m_135827_().equals("frontierworks")).toList();
        // The plugin adds 19 categories, so adding or removing one changes this count.
        assertEquals(19, ours.size());
        // orElseThrow fails the test if the pulverizing category is missing.
        RecipeType<?> pulverizing = ours.stream().filter(t -> t.getUid().m_135815_().equals("pulverizing")).findFirst().orElseThrow();
        assertFalse(reg.recipes(pulverizing).isEmpty());
        // The pulverizer block's item must be listed as the category's catalyst.
        assertTrue(reg.catalysts(pulverizing).stream().anyMatch(s -> s.m_41720_() == FWContent.FRONTIER_PULVERIZER.get().m_5456_()));

        BlockPos pos = new BlockPos(3400, 120, 3000);
        Ui.place("frontier_pulverizer", pos);
        PoweredMachineScreen screen = (PoweredMachineScreen) Ui.use(pos);
        assertFalse(reg.guiExtraAreas(screen).isEmpty());
        // The main window is 256 by 218 and centred; on an 854-wide screen, for example, left =
        // (854 - 256) / 2 = 299.
        int left = (screen.f_96543_ - 256) / 2, top = (screen.f_96544_ - 218) / 2;
        // Offset 100, 64 from the window corner is the arrow, and click returns true when the
        // screen handles it.
        assertTrue(Ui.click(left + 100, top + 64, 0));
        var gui = (mezz.jei.api.host.RecipesGui) JeiHost.runtime().getRecipesGui();
        // Only the pulverizing category is shown, with all of its registered recipes.
        assertEquals(List.of(pulverizing), gui.shownTypes());
        assertEquals(reg.recipes(pulverizing), gui.shownRecipes());
        // The pulverizer category lays out the plate as input and the dusts as outputs.
        var slots = gui.shownLayouts().get(0).slots();
        assertTrue(slots.stream().anyMatch(s -> s.role() == mezz.jei.api.recipe.RecipeIngredientRole.INPUT
                && s.ingredients().stream().anyMatch(i -> i instanceof ItemStack st && ItemStack.m_150942_(st, Ui.stack("compressed_machine_plate", 1)))));
        assertTrue(slots.stream().anyMatch(s -> s.role() == mezz.jei.api.recipe.RecipeIngredientRole.OUTPUT
                && s.ingredients().stream().anyMatch(i -> i instanceof ItemStack st && ItemStack.m_150942_(st, Ui.stack("iron_dust", 2)))));

        // A lone input bus that is not part of any structure.
        BlockPos busPos = new BlockPos(3400, 120, 3004);
        ItemBusBlockEntity bus = Ui.place("item_input_bus", busPos);
        ItemBusScreen busScreen = (ItemBusScreen) Ui.use(busPos);
        // The drop of 7 is accepted, yet the filter holds one item.
        assertTrue(reg.dropGhostIngredient(busScreen, Ui.stack("pattern_matrix", 7)));
        assertTrue(ItemStack.m_150942_(Ui.stack("pattern_matrix", 1), bus.filterStack()));
    }
}
