/*
 * Screen for a SimplePortMenu that draws a themed window, a status panel and the player inventory,
 * with a layout that depends on whether the menu accepts turbines. The background pass draws a
 * status strip tinted green or red from ok(), and draws menu slot 0 only in turbine mode. The
 * label pass writes the title, a mode caption chosen by maintenance(), the state, and the fitted
 * turbine output when one is present. Every value is read from the menu each frame, and a hover
 * tooltip for the turbine area is drawn last.
 */
package net.dorvavan.frontierworks.client;

import java.util.List;

import net.dorvavan.frontierworks.common.item.FrontierTurbineItem;
import net.dorvavan.frontierworks.common.menu.SimplePortMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class SimplePortScreen extends AbstractContainerScreen<SimplePortMenu>
{
    public SimplePortScreen(SimplePortMenu menu, Inventory inventory, Component title)
    {
        super(menu, inventory, title);
        // These two values, 176 and 236, are passed to FrontierGuiTheme.drawWindow after x and y.
        this.f_97726_ = 176;
        this.f_97727_ = 236;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY)
    {
        int x = this.f_97735_;
        int y = this.f_97736_;
        FrontierGuiTheme.drawWindow(graphics, x, y, this.f_97726_, this.f_97727_);
        FrontierGuiTheme.drawPanel(graphics, x + 16, y + 22, 144, 90);
        // In turbine mode the strip spans 72 pixels (24 to 96) to leave room for the slot, and
        // otherwise 128 pixels (24 to 152). Both colours use the 0x88 alpha.
        if (this.f_97732_.acceptsTurbines())
        {
            graphics.m_280509_(x + 24, y + 74, x + 96, y + 86, this.f_97732_.ok() ? 0x8831B465 : 0x88B44A4A);
            FrontierGuiTheme.drawMenuSlot(graphics, this.f_97732_, 0, this.f_97735_, this.f_97736_);
        }
        else
        {
            graphics.m_280509_(x + 24, y + 74, x + 152, y + 86, this.f_97732_.ok() ? 0x8831B465 : 0x88B44A4A);
        }
        FrontierGuiTheme.drawPlayerInventoryFromMenu(graphics, this.f_97732_, this.f_97735_, this.f_97736_);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY)
    {
        graphics.m_280056_(this.f_96547_, FrontierGuiTheme.fit(this.f_96547_, this.f_96539_.getString(), 160), 8, 6, 0xFFE7EEF5, false);
        graphics.m_280614_(this.f_96547_, this.f_97732_.maintenance() ? Component.m_237113_("Maintenance") : Component.m_237113_("Muffler Hatch"), 24, 32, 0xFFAAB8C7, false);
        // The value width tracks the layout, 74 in turbine mode and 128 otherwise, and the text is
        // green for Ready and red for Fault.
        FrontierGuiTheme.drawLabelValue(graphics, this.f_96547_, "State", this.f_97732_.ok() ? "Ready" : "Fault", 24, 58, this.f_97732_.acceptsTurbines() ? 74 : 128, this.f_97732_.ok() ? 0xFF63D893 : 0xFFCC6B6B);

        if (this.f_97732_.acceptsTurbines())
        {
            ItemStack turbine = this.f_97732_.turbineStack();
            graphics.m_280056_(this.f_96547_, "Turbine", 108, 32, 0xFF7DE0F4, false);
            // An empty stack shows "Optional". A non-empty stack whose item is not a
            // FrontierTurbineItem shows no output line.
            if (turbine.m_41619_())
            {
                graphics.m_280056_(this.f_96547_, "Optional", 104, 78, 0xFFAAB8C7, false);
            }
            else if (turbine.m_41720_() instanceof FrontierTurbineItem item)
            {
                // The output text is fitted into 58 pixels so a large FE/t figure cannot run past
                // the panel.
                graphics.m_280056_(this.f_96547_, FrontierGuiTheme.fit(this.f_96547_, item.maxOutputPerTick() + " FE/t", 58), 98, 78, 0xFFE49B47, false);
            }
        }

        graphics.m_280614_(this.f_96547_, this.f_169604_, 8, 126, 0xFFAAB8C7, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // renderPortTooltip runs after the other three calls, so its tooltip is drawn after
        // everything else.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
        renderPortTooltip(graphics, mouseX, mouseY);
    }

    private void renderPortTooltip(GuiGraphics graphics, int mouseX, int mouseY)
    {
        if (!this.f_97732_.acceptsTurbines())
        {
            return;
        }

        // The hover check covers an 18 by 18 area at 132, 50 and applies only in turbine mode,
        // because of the early return above.
        if (this.m_6774_(132, 50, 18, 18, mouseX, mouseY))
        {
            ItemStack turbine = this.f_97732_.turbineStack();
            if (turbine.m_41619_())
            {
                graphics.m_280666_(this.f_96547_, List.of(
                        Component.m_237113_("Optional Dynamo Turbine"),
                        Component.m_237113_("Used by generator multiblocks that support turbines."),
                        Component.m_237113_("Adds modest efficiency and a per-tick output cap."),
                        Component.m_237113_("Takes durability when a generator cycle completes.")
                ), mouseX, mouseY);
            }
            else if (turbine.m_41720_() instanceof FrontierTurbineItem item)
            {
                // For a multiplier of 1.15 this gives round(0.15 * 100) = 15, shown as "+15%".
                int efficiency = Math.round((item.efficiencyMultiplier() - 1.0F) * 100.0F);
                // The durability line shows m_41776_() minus m_41773_() over m_41776_(), so 200
                // and 50 give "150 / 200".
                graphics.m_280666_(this.f_96547_, List.of(
                        Component.m_237113_(turbine.m_41786_().getString()),
                        Component.m_237113_("Efficiency: +" + efficiency + "%"),
                        Component.m_237113_("Max output: " + item.maxOutputPerTick() + " FE/t"),
                        Component.m_237113_("Durability: " + (turbine.m_41776_() - turbine.m_41773_()) + " / " + turbine.m_41776_())
                ), mouseX, mouseY);
            }
        }
    }
}
