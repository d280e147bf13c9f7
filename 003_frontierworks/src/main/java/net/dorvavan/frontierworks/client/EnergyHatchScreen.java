/*
 * Screen for an energy hatch menu: a single panel holds a horizontal bar and two label rows. The
 * first row reads the stored energy over the capacity in FE, and the second is a fixed mode line.
 */
package net.dorvavan.frontierworks.client;

import net.dorvavan.frontierworks.common.menu.EnergyHatchMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class EnergyHatchScreen extends AbstractContainerScreen<EnergyHatchMenu> {
    public EnergyHatchScreen(EnergyHatchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 96;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;

        FrontierGuiTheme.drawWindow(graphics, x, y, f_97726_, f_97727_);
        FrontierGuiTheme.drawPanel(graphics, x + 16, y + 20, 144, 56);
        // The bar fills 140 of the panel's 144 pixels, inset 2 on each side, and sits between the
        // Buffer row at 27 and the Mode row at 61. The capacity is floored at 1.
        FrontierGuiTheme.drawHorizontalBar(graphics, x + 18, y + 43, 140, 12, f_97732_.energy(), Math.max(1, f_97732_.capacity()), 0xFF6FB5FF);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, f_96539_.getString(), 160), 8, 6, 0xFFE7EEF5, false);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Buffer", f_97732_.energy() + " / " + f_97732_.capacity() + " FE", 18, 27, 140, 0xFF6FB5FF);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Mode", "Energy input", 18, 61, 140, 0xFFF0C675);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }
}
