/*
 * Screen for a fluid hatch menu, with a vertical tank gauge in the left panel. The right panel
 * shows the hatch direction, the wrapped fluid name and the amount. The menu's output() flag sets
 * the caption and colours both the gauge and the amount: blue for output, green for input.
 */
package net.dorvavan.frontierworks.client;

import net.dorvavan.frontierworks.common.menu.FluidHatchMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class FluidHatchScreen extends AbstractContainerScreen<FluidHatchMenu> {
    public FluidHatchScreen(FluidHatchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 106;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;

        FrontierGuiTheme.drawWindow(graphics, x, y, f_97726_, f_97727_);
        FrontierGuiTheme.drawPanel(graphics, x + 16, y + 20, 48, 68);
        // The 14-pixel bar at x+33 is centred in the 48-pixel panel that starts at x+16, since
        // both have their midpoint at x+40; the capacity is floored at 1.
        FrontierGuiTheme.drawVerticalBar(graphics, x + 33, y + 28, 14, 52, f_97732_.amount(), Math.max(1, f_97732_.capacity()), f_97732_.output() ? 0xFF6FB5FF : 0xFF63D893);
        FrontierGuiTheme.drawPanel(graphics, x + 72, y + 20, 88, 68);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, f_96539_.getString(), 160), 8, 6, 0xFFE7EEF5, false);
        graphics.m_280614_(f_96547_, f_97732_.output() ? Component.m_237113_("Output Hatch") : Component.m_237113_("Input Hatch"), 80, 28, 0xFFAAB8C7, false);
        // The name wraps within the column from 80 to 152, inside the right panel's 72 to 160
        // span, starting at row 42 above the amount line at 68.
        FrontierGuiTheme.drawWrapped(graphics, f_96547_, f_97732_.fluidName().getString(), 80, 42, 72, 0xFFE7EEF5, 2);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Amount", f_97732_.amount() + " / " + f_97732_.capacity() + " mB", 80, 68, 72, f_97732_.output() ? 0xFF6FB5FF : 0xFF63D893);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }
}
